package util;

import supplier.SupplierFactory;

// A stack of up to max reusable collections; callers take from items[size - 1] or ask the factory for a new one
public final class CollectionPool {
    public Object[] items;
    public int size;
    public int max;
    public final SupplierFactory factory;

    public CollectionPool(int max, SupplierFactory factory) {
        this.max = max;
        this.items = new Object[max];
        this.factory = factory;
    }

    public final void setMaxSize(int max) {
        while (size > max) items[--size] = null;
        Object[] resized = new Object[max];
        System.arraycopy(items, 0, resized, 0, size);
        items = resized;
        this.max = max;
    }

    public final void release(Object item) {
        if (item != null && size < max) items[size++] = item;
    }
}
