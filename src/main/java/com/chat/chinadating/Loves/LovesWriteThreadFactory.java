/*
 * Creates threads named lcm-write-scheduler at the lowest priority, so queued writes run below
 * other work.
 */
package com.chat.chinadating.Loves;

import java.util.concurrent.ThreadFactory;

public final class LovesWriteThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "lcm-write-scheduler");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
