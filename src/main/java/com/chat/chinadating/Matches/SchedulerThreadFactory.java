/*
 * Creates threads named mcm-write-scheduler at minimum priority, so they yield to higher-priority
 * threads.
 */
package com.chat.chinadating.Matches;

import java.util.concurrent.ThreadFactory;

public final class SchedulerThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, "mcm-write-scheduler");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
