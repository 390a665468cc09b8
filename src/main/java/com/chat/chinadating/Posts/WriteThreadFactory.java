/*
 * Creates the write scheduler threads for the two caches, named "ccm-write-scheduler" in mode 0
 * and "pcm-write-scheduler" otherwise.
 */
package com.chat.chinadating.Posts;

import java.util.concurrent.ThreadFactory;

public final class WriteThreadFactory implements ThreadFactory {

    public WriteThreadFactory(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch(this.mode) {
            case 0:
                Thread commentsThread = new Thread(runnable, "ccm-write-scheduler");
                // Priority 1 is Thread.MIN_PRIORITY, so these writer threads run at the lowest
                // Java thread priority.
                commentsThread.setPriority(1);
                return commentsThread;
            default:
                Thread postsThread = new Thread(runnable, "pcm-write-scheduler");
                postsThread.setPriority(1);
                return postsThread;
        }
    }

    public final int mode;
}
