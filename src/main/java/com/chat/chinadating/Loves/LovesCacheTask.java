/*
 * Runs one of three cache jobs on a LovesCacheManager, chosen by operation code. Code 0 writes the
 * pending entries to one of two preference files by key prefix; code 1 loads all cached entries,
 * sorts them newest first and fills the manager's in-memory list and index under its write lock;
 * any other code calls flushPending. Code 1 counts down readyLatch in a finally block, even on
 * failure or an empty cache, so LovesSnapshotLoader's wait ends without running into its timeout.
 */
package com.chat.chinadating.Loves;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class LovesCacheTask implements Runnable {
    public final int operation;
    public final LovesCacheManager manager;

    public LovesCacheTask(LovesCacheManager lovesCacheManager, int operation) {
        this.operation = operation;
        this.manager = lovesCacheManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.operation) {
            case 0:
                LovesCacheManager lovesCacheManager = this.manager;
                HashMap hashMap = lovesCacheManager.pendingEntries;
                // Nothing is written once the context the manager refers to is gone.
                if (lovesCacheManager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor edit = lovesCacheManager.lovePrefs.edit();
                        SharedPreferences.Editor edit2 = lovesCacheManager.userPrefs.edit();
                        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            // Keys starting with love_ go to the love preferences and those
                            // starting with user_ to the user preferences; any other key is
                            // dropped. A value that isn't a String throws, and the catch then
                            // skips both apply calls.
                            if (key.startsWith("love_")) {
                                edit.putString(key, value);
                            } else if (key.startsWith("user_")) {
                                edit2.putString(key, value);
                            }
                        }
                        edit.apply();
                        edit2.apply();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;

            case 1:
                LovesCacheManager lovesCacheManager2 = this.manager;
                LovesDateComparator comparator = LovesCacheManager.LIKES_ORDER;
                try {
                    ArrayList all = lovesCacheManager2.loadAllCached();
                    if (!all.isEmpty()) {
                        // The sort puts the newest like first and undated entries last, so
                        // all.get(0) below gives the newest time, or null when no entry has one.
                        Collections.sort(all, LovesCacheManager.LIKES_ORDER);
                        lovesCacheManager2.writeLock.lock();
                        try {
                            // Entries are appended to what the list already holds; null entries
                            // and ones without an id are skipped.
                            lovesCacheManager2.loves.ensureCapacity(all.size());
                            for (int i = 0; i < all.size(); i++) {
                                LovesCacheEntry lovesCacheEntry = (LovesCacheEntry) all.get(i);
                                if (lovesCacheEntry != null && !TextUtils.isEmpty(lovesCacheEntry.loveId)) {
                                    lovesCacheManager2.loves.add(lovesCacheEntry);
                                    lovesCacheManager2.seenIds.add(lovesCacheEntry.loveId);
                                }
                            }
                            // listSize and the index are refreshed while the lock is still held,
                            // so both match the list once it is released.
                            lovesCacheManager2.listSize.set(lovesCacheManager2.loves.size());
                            lovesCacheManager2.rebuildIndex();
                            lovesCacheManager2.newestLikesOn = ((LovesCacheEntry) all.get(0)).updatedAt;
                        } finally {
                            lovesCacheManager2.writeLock.unlock();
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                } finally {
                    lovesCacheManager2.readyLatch.countDown();
                }
        
            default:
                LovesDateComparator comparator2 = LovesCacheManager.LIKES_ORDER;
                // Any other code delegates to flushPending.
                this.manager.flushPending();
                return;
        }
    }
}
