/*
 * Runs one cache-maintenance job on a SupportsCacheManager, chosen by the integer action given at
 * construction. Action 0 copies the manager's drained key/value map into two SharedPreferences
 * stores, split by key prefix. Action 1 loads persisted entries, sorts them and adds them to the
 * manager's in-memory list under its write lock, then counts down the ready latch. Action 2
 * delegates to flushPendingWrites, action 3 hands a new action-4 task to d_2.z, and any other
 * value clears both stores.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CacheTask implements Runnable {
    public final SupportsCacheManager cacheManager;
    /**
     * Selects the branch in run; every value outside 0 to 3 takes the default branch, which clears
     * both preference stores.
     */
    public final int action;

    public CacheTask(SupportsCacheManager manager, int action) {
        this.action = action;
        this.cacheManager = manager;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                // FLUSH_PERSISTENT_CACHE
                HashMap pendingWrites = cacheManager.drainedEntries;
                // Nothing is written when the context reference has been cleared, and the drained
                // map is not touched in that case.
                if (cacheManager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor supportEditor = cacheManager.supportPrefs.edit();
                        SharedPreferences.Editor userEditor = cacheManager.userPrefs.edit();
                        for (Map.Entry entry : (Set<Map.Entry>) pendingWrites.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            // Keys are routed by prefix, "sup_" to the support store and "user_"
                            // to the user store; a key with neither prefix is not written
                            // anywhere.
                            if (key.startsWith("sup_")) {
                                supportEditor.putString(key, value);
                                continue;
                            }
                            if (key.startsWith("user_")) {
                                userEditor.putString(key, value);
                            }
                        }
                        // Both editors are applied only after the loop, so an exception thrown
                        // inside the loop leaves both stores unchanged.
                        supportEditor.apply();
                        userEditor.apply();
                    } catch (Exception e) {
                        // Ignore
                    }
                }
                break;
            }

            case 1: {
                // IMPORT_FROM_PERSISTENT
                try {
                    ArrayList loaded = cacheManager.loadAllCached();
                    if (!loaded.isEmpty()) {
                        // Sorting happens before the lock is taken, so the lock is held only while
                        // entries are copied into the shared list.
                        Collections.sort(loaded, SupportsCacheManager.DATE_COMPARATOR);
                        cacheManager.writeLock.lock();
                        try {
                            cacheManager.sortedSupports.ensureCapacity(loaded.size());
                            int size = loaded.size();
                            for (int i = 0; i < size; i++) {
                                SupportCacheEntry entry = (SupportCacheEntry) loaded.get(i);
                                // Null entries and entries with an empty id are skipped, so
                                // totalCount is taken from the list's size after adding rather
                                // than from loaded.size().
                                if (entry != null && !TextUtils.isEmpty(entry.supportId)) {
                                    cacheManager.sortedSupports.add(entry);
                                    cacheManager.seenIds.add(entry.supportId);
                                }
                            }
                            cacheManager.totalCount.set(cacheManager.sortedSupports.size());
                            cacheManager.rebuildIndex();
                            // The date comes from the first element of the sorted list, and
                            // DATE_COMPARATOR decides which entry lands there.
                            cacheManager.lastSupportDate = ((SupportCacheEntry) loaded.get(0)).timestamp;
                        } finally {
                            cacheManager.writeLock.unlock();
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                } finally {
                    // Releases anyone waiting for the initial load, even on failure
                    cacheManager.readyLatch.countDown();
                }
                break;
            }

            case 2:
                cacheManager.flushPendingWrites();
                break;

            // Action 4 has no case of its own, so the task created here runs the default branch
            // and clears both stores.
            case 3:
                // Schedules the clearing task
                com.bumptech.glide.d_2.z(new CacheTask(cacheManager, 4));
                break;

            default:
                // Clears both preference stores
                cacheManager.supportPrefs.edit().clear().apply();
                cacheManager.userPrefs.edit().clear().apply();
                break;
        }
    }
}
