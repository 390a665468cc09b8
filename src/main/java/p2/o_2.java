package p2;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's object pool that R8 left under this name (UsersFragment's image cache): pooled items and their count. */
public final class o_2 {
    public final ConcurrentLinkedQueue c = new ConcurrentLinkedQueue();
    public final AtomicInteger d = new AtomicInteger();
}
