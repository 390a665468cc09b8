/*
 * Runs one of three cache jobs on the cache manager, chosen by mode. Mode 0 writes the pending map
 * into the like and user prefs files. Mode 1 loads every saved entry into the sorted list and then
 * releases loadedLatch; any other mode calls flushPending. Mode 1 counts the latch down even when
 * loading fails, so waiters such as LikesLoadTask.run are still released.
 */
package com.chat.chinadating.Likes;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LikesCacheTask implements Runnable {
    public final int mode;
    public final LikesCacheManager cacheManager;

    public LikesCacheTask(LikesCacheManager cacheManager, int mode) {
        this.mode = mode;
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                final LikesCacheManager cm = cacheManager;
                final HashMap<String, String> batch = cm.pendingCache;
                // Nothing is written once the context reference has been cleared.
                if (cm.contextRef.get() == null) return;
                try {
                    final SharedPreferences.Editor likeEd = cm.likePrefs.edit();
                    final SharedPreferences.Editor userEd = cm.userPrefs.edit();
                    for (Map.Entry<String, String> e : batch.entrySet()) {
                        final String k = e.getKey();
                        final String v = e.getValue();
                        // Keys are routed by prefix, and a key with neither the like_ nor the
                        // user_ prefix is dropped.
                        if (k.startsWith("like_")) {
                            likeEd.putString(k, v);
                        } else if (k.startsWith("user_")) {
                            userEd.putString(k, v);
                        }
                    }
                    // apply queues both writes without blocking. Any exception is swallowed, and
                    // this job never clears the batch map.
                    likeEd.apply();
                    userEd.apply();
                } catch (Exception ignored) {
                }
            }

            case 1 -> {
                LikesCacheManager cm = cacheManager;
                try {
                    ArrayList<CacheEntry> all = cm.loadAll();
                    if (!all.isEmpty()) {
                        // Sort before taking the write lock.
                        Collections.sort(all, LikesCacheManager.likeComparator);
                        // Sorting before taking the lock keeps the time that readers are blocked
                        // down to the copy alone.
                        cm.writeLock.lock();
                        try {
                            // The loaded entries are appended to whatever likes already holds;
                            // ensureCapacity grows the list once for all of them.
                            cm.likes.ensureCapacity(all.size());
                            int size = all.size();
                            for (int j = 0; j < size; j++) {
                                CacheEntry cacheEntry = all.get(j);
                                // Null entries and entries with an empty key are skipped, so
                                // listSize counts only the entries that were added.
                                if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.key)) {
                                    cm.likes.add(cacheEntry);
                                    cm.seenIds.add(cacheEntry.key);
                                }
                            }
                            cm.listSize.set(cm.likes.size());
                            // The index is rebuilt while the write lock is still held, so no
                            // reader sees the list before its index matches.
                            cm.rebuildIndex();
                            // entries are sorted descending (index 0 = newest),
                            // so index 0 is always the latest timestamp.
                            cm.latestTimestamp = all.get(0).timestamp;
                        } finally {
                            cm.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // The countDown sits in finally, so it runs on every path, including an empty
                    // load or an exception.
                    cm.loadedLatch.countDown();
                }
            }

            default -> {
                cacheManager.flushPending();
            }
        }
    }
}
