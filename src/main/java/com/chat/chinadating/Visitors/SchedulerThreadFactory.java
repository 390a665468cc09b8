/*
 * Every thread it makes has the same name and minimum priority. The daemon flag is not set, so
 * each thread inherits it from the thread that creates it.
 */
package com.chat.chinadating.Visitors;

import java.util.concurrent.ThreadFactory;

// ── ThreadFactory for low-priority write-scheduler threads ─────────────────
public final class SchedulerThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        Thread t = new Thread(r, "vcm-write-scheduler");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
