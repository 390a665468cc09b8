package app.chat.handlers;

import java.util.concurrent.locks.Lock;

// A held per-key lock (LruCache2.lock); closing it releases the lock (try-with-resources)
public final class CacheLock implements AutoCloseable {
    public final Lock lock;

    public CacheLock(Lock lock) {
        this.lock = lock;
    }

    @Override
    public final void close() {
        lock.unlock();
    }
}
