/*
 * Creates minimum-priority threads that all share the name bcm-write-scheduler.
 */
package com.chat.chinadating.Blocks;

import java.util.concurrent.ThreadFactory;

public final class WriteThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
            int f = BlocksCacheManager.DEFAULT_FLAGS;
        // Each call returns a new thread that has not been started.
        Thread t = new Thread(r, "bcm-write-scheduler");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
