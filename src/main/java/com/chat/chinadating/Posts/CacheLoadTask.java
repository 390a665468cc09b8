/*
 * Runs one of two jobs against a CommentsCacheManager, chosen by mode. Mode 0 loads the cached
 * comment entries into the manager's in-memory list and id set. Any other mode flushes the
 * manager's pending writes. The load path sorts before it takes the write lock, then fills the
 * shared collections under that lock. It counts down the manager's ready latch in a finally block,
 * so waiting threads are released however the load ends.
 */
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
                    ArrayList loaded = cacheManager.loadCached();
                    // An empty result leaves the manager's collections untouched but still reaches
                    // the latch below.
                    if (!loaded.isEmpty()) {
                        // Sorting runs before the lock is taken, so the locked section covers only
                        // the copy into shared state.
                        Collections.sort(loaded, CommentsCacheManager.DATE_ORDER);
                        cacheManager.writeLock.lock();

                        try {
                            cacheManager.comments.ensureCapacity(loaded.size());
                            int i = 0;

                            for(int size = loaded.size(); i < size; ++i) {
                                CommentCacheEntry entry = (CommentCacheEntry)loaded.get(i);
                                // Null entries and entries with an empty id are skipped. The id
                                // set therefore holds only usable keys, and fewer entries than
                                // loaded.size() may be added.
                                if (entry != null && !TextUtils.isEmpty(entry.id)) {
                                    cacheManager.comments.add(entry);
                                    cacheManager.knownIds.add(entry.id);
                                }
                            }

                            // Set from the whole list, so it also counts entries that were already
                            // present before this load.
                            cacheManager.totalCount.set(cacheManager.comments.size());
                            // After the DATE_ORDER sort, index 0 of the loaded list is its newest
                            // dated entry.
                            cacheManager.latestCommentDate = ((CommentCacheEntry)loaded.get(0)).date;
                        } finally {
                            cacheManager.writeLock.unlock();
                        }
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    // Runs on success, on an empty cache and after an exception, so a thread
                    // awaiting ready is not left blocked by a failed load.
                    cacheManager.ready.countDown();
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
