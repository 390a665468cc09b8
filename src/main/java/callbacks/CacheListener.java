package callbacks;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.concurrent.atomic.AtomicInteger;

// Callbacks merged by R8 (owner, kind): 8 supplies the wrapped source (owner) to Single.defer;
// 26 releases one count of the owner (AtomicInteger); the other kinds are a cache's back-reference to its repository
public final class CacheListener implements Supplier, Action {
    public final Object owner;
    public final int kind;

    public CacheListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return this.owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 26:
                ((AtomicInteger) this.owner).decrementAndGet();
                return;
            default:
                return;
        }
    }
}
