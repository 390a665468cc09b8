package com.chat.chinadating.Posts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class CacheLoadTask implements Runnable {

    public CacheLoadTask(CommentsCacheManager manager, int mode) {
        super();
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                CommentsCacheManager cacheManager = this.manager;

                try {
                    ArrayList loaded = cacheManager.readStoredEntries();
                    if (!loaded.isEmpty()) {
                        Collections.sort(loaded, CommentsCacheManager.COMMENT_ORDER);
                        cacheManager.entriesLock.lock();

                        try {
                            cacheManager.entries.ensureCapacity(loaded.size());
                            int i = 0;

                            for(int size = loaded.size(); i < size; ++i) {
                                CommentCacheEntry entry = (CommentCacheEntry)loaded.get(i);
                                if (entry != null && !TextUtils.isEmpty(entry.id)) {
                                    cacheManager.entries.add(entry);
                                    cacheManager.ids.add(entry.id);
                                }
                            }

                            cacheManager.entryCount.set(cacheManager.entries.size());
                            cacheManager.newestDate = ((CommentCacheEntry)loaded.get(0)).date;
                        } finally {
                            cacheManager.entriesLock.unlock();
                        }
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    cacheManager.loadLatch.countDown();
                }
                break;
            default:
                this.manager.flushPendingWrites();
                break;
        }
    }

    public final int mode;
    public final CommentsCacheManager manager;
}
