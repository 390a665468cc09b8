/*
 * Makes cache write threads named lcm-write-scheduler at priority 1, which is Thread.MIN_PRIORITY
 * in Java.
 */
package com.chat.chinadating.Likes;

import java.util.concurrent.ThreadFactory;

public final class WriteThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "lcm-write-scheduler");
        thread.setPriority(1);
        return thread;
    }
}
