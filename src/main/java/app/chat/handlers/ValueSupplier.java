package app.chat.handlers;

// R8-merged ThreadLocal (kind); kind 7: a per-thread StringBuilder (MessageKeys.buildKey)
public final class ValueSupplier extends ThreadLocal {
    public final int kind;

    public ValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    protected final Object initialValue() {
        return new StringBuilder(64);
    }
}
