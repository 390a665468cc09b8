package pool;

import factories.CollectionFactory;
import util.CollectionPool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// A bounded pool of reusable objects (maps, lists, sets, streams); the posts feed also keeps a list pool and a set pool in it
public final class ObjectPool<T> {
    public final Object[] items;
    public int size;
    public final CollectionFactory factory;
    public final CollectionPool listPool;
    public final CollectionPool setPool;

    public ObjectPool(int max) {
        this(max, null);
    }

    public ObjectPool(int max, CollectionFactory factory) {
        this.items = new Object[max];
        this.factory = factory;
        this.listPool = new CollectionPool(max, () -> new ArrayList<>());
        this.setPool = new CollectionPool(max, () -> new HashSet<>());
    }

    // A pooled object, a new one from the factory, or null
    public final synchronized T acquire() {
        if (size > 0) {
            Object item = items[--size];
            items[size] = null;
            return (T) item;
        }
        return factory != null ? (T) factory.createCollection() : null;
    }

    // Empties the object and keeps it while there is room
    public final synchronized void release(Object item) {
        if (item instanceof Collection) ((Collection) item).clear();
        else if (item instanceof Map) ((Map) item).clear();
        else if (item instanceof ByteArrayOutputStream) ((ByteArrayOutputStream) item).reset();
        if (item != null && size < items.length) items[size++] = item;
    }

    public final synchronized void clear2() {
        while (size > 0) items[--size] = null;
    }

    public final void releaseList(List list) {
        if (list == null) return;
        list.clear();
        synchronized (listPool) { listPool.release(list); }
    }

    public final void releaseSet(Set set) {
        if (set == null) return;
        set.clear();
        synchronized (setPool) { setPool.release(set); }
    }
}
