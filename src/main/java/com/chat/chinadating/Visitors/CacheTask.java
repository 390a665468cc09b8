/*
 * Runs one of three cache-manager jobs, chosen by mode. The first job loads saved visitor entries
 * into memory, sorts them with the manager's comparator, and fills the visitors list and seenIds
 * under the write lock. It then sets totalCount, rebuilds the index and records latestVisitTime.
 * The second job copies flushedEntries into the visitor or user SharedPreferences according to key
 * prefix. Any other mode delegates to drainQueue.
 */
package com.chat.chinadating.Visitors;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CacheTask implements Runnable {

    public final VisitorsCacheManager cacheManager;

    public CacheTask(VisitorsCacheManager cacheManager, int mode) {
        this.mode = mode;
        this.cacheManager = cacheManager;
    }

    // dispatch mode
    public final int mode;

    @Override
    public final void run() {
        // Mode 0 loads, mode 1 flushes, and every other value, including negatives, drains.
        switch (mode) {
            case 0: loadCache(cacheManager); return;
            case 1: flushEntries(cacheManager); return;
            default: drain(cacheManager); return;
        }
    }

    /**
     * Any exception, including one from loadAll, leaves the cache as it stands. The latch is still
     * counted down in the finally block, so InitialCacheLoader's three-second await returns
     * promptly even when loading fails.
     */
    private static void loadCache(VisitorsCacheManager vcm) {
        try {
            // Load all cached visitor entries
            ArrayList<VisitorCacheEntry> loaded = vcm.loadAll();

            if (!loaded.isEmpty()) {
                // The visitors list keeps this sorted order, and the binary search in
                // CachedVisitsReader depends on it.
                Collections.sort(loaded, VisitorsCacheManager.comparator);

                vcm.writeLock.lock();
                try {
                    // Entries are appended, so anything already in visitors stays ahead of the
                    // loaded ones.
                    vcm.visitors.ensureCapacity(loaded.size());

                    for (int i = 0, n = loaded.size(); i < n; i++) {
                        VisitorCacheEntry entry = (VisitorCacheEntry) loaded.get(i);
                        // Null entries and entries with an empty key are skipped, so neither
                        // visitors nor seenIds ever receives them.
                        if (entry == null) continue;
                        if (!TextUtils.isEmpty(entry.key)) {
                            vcm.visitors.add(entry);
                            vcm.seenIds.add(entry.key);
                        }
                    }

                    // Taken from the list size after filtering, so it counts only kept entries
                    // plus any that were already present.
                    vcm.totalCount.set(vcm.visitors.size());
                    // The index is rebuilt while the write lock is still held, so readers using
                    // the read lock see the list and index updated together.
                    vcm.rebuildIndex();

                    // latestVisitTime from the newest (first after sort) entry
                    vcm.latestVisitTime = ((VisitorCacheEntry) loaded.get(0)).timestamp;

                } finally {
                    vcm.writeLock.unlock();
                }
            }
        } catch (Exception ignored) { /* start with an empty cache */ } finally {
            // Signal that init is done (success or failure)
            vcm.initLatch.countDown();
        }
    }

    private static void flushEntries(VisitorsCacheManager vcm) {
        HashMap<String, String> toFlush = vcm.flushedEntries;

        // Nothing is written once the context is gone, and flushedEntries is left as it is.
        if (vcm.contextRef.get() == null) return;

        try {
            SharedPreferences.Editor visEditor  = vcm.visitorPrefs.edit();
            SharedPreferences.Editor userEditor = vcm.userPrefs.edit();

            for (Map.Entry<String, String> entry : toFlush.entrySet()) {
                String k = entry.getKey();
                String v = entry.getValue();
                // Keys that start with neither "vis_" nor "user_" are dropped without being
                // written.
                if (k.startsWith("vis_")) {
                    visEditor.putString(k, v);
                } else if (k.startsWith("user_")) {
                    userEditor.putString(k, v);
                }
            }

            // Both editors are applied even if a loop put nothing into them. apply writes to disk
            // asynchronously.
            visEditor.apply();
            userEditor.apply();

        } catch (Exception ignored) { /* SharedPreferences write failed */ }
    }

    private static void drain(VisitorsCacheManager vcm) {
        vcm.drainQueue();
    }
}
