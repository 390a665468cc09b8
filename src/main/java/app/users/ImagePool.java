package app.users;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** The object pool of UsersFragment's image cache: pooled items and their count. */
public final class ImagePool {
    public final ConcurrentLinkedQueue items = new ConcurrentLinkedQueue();
    public final AtomicInteger count = new AtomicInteger();
}
