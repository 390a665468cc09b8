package com.chat.chinadating.Nopes;

import java.util.concurrent.ThreadFactory;

// bg write operations handled by separate worker thread
public final class NopesThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "ncm-write-scheduler");
        // Lowest priority so background writes give way to other threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
