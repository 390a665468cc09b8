/*
 * Names each thread fcm-write-scheduler and gives it priority 1, Thread.MIN_PRIORITY, so scheduled
 * writes yield to other work.
 */
package com.chat.chinadating.Favorite;

import java.util.concurrent.ThreadFactory;

// Creates low-priority threads for the write scheduler.
public final class SchedulerThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        CursorComparator comparator = FavoritesCacheManager.FAVORITE_COMPARATOR;
        Thread thread = new Thread(r, "fcm-write-scheduler");
        thread.setPriority(1);
        return thread;
    }
}
