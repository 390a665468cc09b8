/*
 * Creates named, minimum-priority threads for the report cache managers' write schedulers, with
 * the name chosen by the type passed to the constructor.
 */
package com.chat.chinadating.Reports;

import java.util.concurrent.ThreadFactory;

public final class WriteSchedulerThreadFactory implements ThreadFactory {
    public final int type;

    public WriteSchedulerThreadFactory(int i) {
        this.type = i;
    }

    @Override
    public final Thread newThread(Runnable r) {
        int i = this.type;
        // Type 0 gives "pcm", 1 gives "ccm" and 2 gives "rcm". Any other value, not only 3, gives
        // "scm".
        if (i == 0) {
            RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
            Thread thread = new Thread(r, "pcm-write-scheduler");
            // Priority 1 is Thread.MIN_PRIORITY, so cache writes yield to other threads.
            thread.setPriority(1);
            return thread;
        } else if (i == 1) {
            ReportedCommentsCacheManager.DATE_COMPARATOR.getClass();
            Thread thread2 = new Thread(r, "ccm-write-scheduler");
            thread2.setPriority(1);
            return thread2;
        } else if (i == 2) {
            ReportedUserCacheManager.DATE_COMPARATOR.getClass();
            Thread thread3 = new Thread(r, "rcm-write-scheduler");
            thread3.setPriority(1);
            return thread3;
        } else {
            SupportsCacheManager.DATE_COMPARATOR.getClass();
            Thread thread4 = new Thread(r, "scm-write-scheduler");
            thread4.setPriority(1);
            return thread4;
        }
    }
}
