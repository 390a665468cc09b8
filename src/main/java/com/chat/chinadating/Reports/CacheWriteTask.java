/*
 * Runs one of several background jobs for the reported-posts cache, chosen by the mode passed to
 * the constructor. Mode 0 wipes both preference stores. Mode 1 loads persisted posts into the
 * manager's in-memory list and releases threads waiting on its ready latch. Mode 2 writes the
 * drained key/value batch to disk. Mode 3 asks the manager to drain pending writes, and any other
 * mode hands a new mode-0 task to d_2.z. Each mode reads and writes the manager's fields directly.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The same mode value always runs the same job, so callers pick the job by the integer they pass.
 */
public final class CacheWriteTask implements Runnable {
    public final int mode;
    public final RedportedPostsCacheManager manager;

    public CacheWriteTask(RedportedPostsCacheManager cacheManager, int i) {
        this.mode = i;
        this.manager = cacheManager;
    }

    @Override
    public final void run() {
        int i = this.mode;
        RedportedPostsCacheManager cacheManager = this.manager;
        switch (i) {
            case 0:
                // Both the post store and the user store are emptied, so a wipe leaves no
                // half-cleared cache behind.
                cacheManager.postPrefs.edit().clear().apply();
                cacheManager.userPrefs.edit().clear().apply();
                return;
            case 1:
                RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
                try {
                    // Any exception from loading or indexing is swallowed in the catch below,
                    // which leaves the in-memory list as it was.
                    ArrayList<CachedPostEntry> cachedPosts = cacheManager.loadCachedPosts();
                    if (!cachedPosts.isEmpty()) {
                        // Sorting happens before the write lock is taken, so readers are blocked
                        // only while entries are copied in.
                        Collections.sort(cachedPosts, RedportedPostsCacheManager.DATE_COMPARATOR);
                        cacheManager.writeLock.lock();
                        try {
                            cacheManager.posts.ensureCapacity(cachedPosts.size());
                            Iterator<CachedPostEntry> it = cachedPosts.iterator();
                            while (it.hasNext()) {
                                CachedPostEntry cachedPost = it.next();
                                // Null entries and entries with an empty key are dropped, so posts
                                // and seenIds only hold entries that have a key.
                                if (cachedPost != null && !TextUtils.isEmpty(cachedPost.key)) {
                                    cacheManager.posts.add(cachedPost);
                                    cacheManager.seenIds.add(cachedPost.key);
                                }
                            }
                            // The count is taken from the list after filtering. For example, 5
                            // loaded entries with one keyless entry give 4.
                            cacheManager.cachedCount.set(cacheManager.posts.size());
                            cacheManager.rebuildIndex();
                            // The date comes from the first element of the sorted input list, not
                            // from the filtered posts list.
                            cacheManager.latestReportDate = ((CachedPostEntry) cachedPosts.get(0)).reportDate;
                            return;
                        } finally {
                            cacheManager.writeLock.unlock();
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                } finally {
                    // The latch is counted down on every path: an empty list, success or an
                    // exception. Waiters are therefore released even when nothing loads.
                    cacheManager.readyLatch.countDown();
                }
            case 2:
                HashMap<String, String> hashMap = cacheManager.drained;
                // The write is skipped once the context reference has been cleared.
                if (cacheManager.contextRef.get() == null) {
                    return;
                }
                try {
                    SharedPreferences.Editor edit = cacheManager.postPrefs.edit();
                    SharedPreferences.Editor edit2 = cacheManager.userPrefs.edit();
                    // Keys are routed by prefix: "post_" goes to the post store and "user_" goes
                    // to the user store. Keys with any other prefix are not written.
                    for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                        if (entry.getKey().startsWith("post_")) {
                            edit.putString(entry.getKey(), entry.getValue());
                        } else if (entry.getKey().startsWith("user_")) {
                            edit2.putString(entry.getKey(), entry.getValue());
                        }
                    }
                    edit.apply();
                    edit2.apply();
                    return;
                } catch (Exception e) {
                    return;
                }
            case 3:
                RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
                cacheManager.drainPendingWrites();
                return;
            default:
                RedportedPostsCacheManager.DATE_COMPARATOR.getClass();
                // The wipe is not run here; a new mode-0 task is passed on instead.
                com.bumptech.glide.d_2.z(new CacheWriteTask(cacheManager, 0));
                return;
        }
    }
}
