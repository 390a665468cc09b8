package queue;

import java.util.concurrent.ArrayBlockingQueue;

import storage.KeyValue;

// Bounded queue of a cache's pending preference writes; offer fails when it is full
public final class PendingQueue {
    static final int CAPACITY = 64;
    public final ArrayBlockingQueue<KeyValue> items = new ArrayBlockingQueue<>(CAPACITY);

    public final boolean offer(KeyValue entry) {
        return items.offer(entry);
    }

    public final KeyValue poll() {
        return items.poll();
    }

    public final void clear() {
        items.clear();
    }
}
