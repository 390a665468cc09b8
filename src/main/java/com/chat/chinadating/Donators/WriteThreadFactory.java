/*
 * Creates each thread with the fixed name dcm-write-scheduler and the lowest thread priority.
 */
package com.chat.chinadating.Donators;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public final class WriteThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(@NonNull Runnable r) {
        Thread t = new Thread(r, "dcm-write-scheduler");
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    }
}
