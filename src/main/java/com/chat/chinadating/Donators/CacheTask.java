/*
 * Runs one of three cache jobs, chosen by kind. Kind 0 writes the manager's pending entries into
 * two preference files, routing each key by its "don_" or "user_" prefix. Kind 1 loads the cached
 * donators into memory at startup, sorted newest first, and counts down the ready latch in a
 * finally block so waiters are released even when loading fails. Any other kind delegates to
 * flushPending.
 */
package com.chat.chinadating.Donators;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CacheTask implements Runnable {
    public final int kind;
    public final DonatorsCacheManager manager;

    public CacheTask(DonatorsCacheManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DonatorsCacheManager owner = manager;
                // Keys with neither prefix are skipped, and nothing is removed from the pending
                // map here.
                final HashMap<String, String> snapshot = owner.pendingEntries;
                // Once the context reference has been cleared, the whole batch is dropped.
                if (owner.contextRef.get() == null) return;
                try {
                    final SharedPreferences.Editor donAe = owner.donatorPrefs.edit();
                    final SharedPreferences.Editor userAe = owner.userPrefs.edit();
                    for (Map.Entry<String, String> entry : snapshot.entrySet()) {
                        if (entry.getKey().startsWith("don_")) donAe.putString(entry.getKey(), entry.getValue());
                        else if (entry.getKey().startsWith("user_")) userAe.putString(entry.getKey(), entry.getValue());
                    }
                    // Single apply() per batch (not per entry).
                    donAe.apply();
                    userAe.apply();
                } catch (Exception ignored) {}
                return;
            case 1:
                // Load the cached donators, newest first, then release the ready latch.
                try {
                    ArrayList list = manager.loadAllCached();
                    if (!list.isEmpty()) {
                        Collections.sort(list, DonatorsCacheManager.comparator);
                        // The list and id set are filled under the write lock, so readers such as
                        // CacheSinceCallable never see a half-built list.
                        manager.writeLock.lock();
                        try {
                            manager.donators.ensureCapacity(list.size());
                            for (DonatorsCacheEntry entry : (ArrayList<DonatorsCacheEntry>) list) {
                                // Null entries and entries with an empty key are skipped, so
                                // donatorCount counts only the entries kept.
                                if (entry != null && !TextUtils.isEmpty(entry.key)) {
                                    manager.donators.add(entry);
                                    manager.donatorIds.add(entry.key);
                                }
                            }
                            manager.donatorCount.set(manager.donators.size());
                            if (!manager.donators.isEmpty()) {
                                // After the descending sort the first entry holds the newest time,
                                // which becomes topDonate.
                                manager.topDonate = ((DonatorsCacheEntry) manager.donators.get(0)).time;
                            }
                        } finally {
                            manager.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    manager.readyLatch.countDown();
                }
                return;
            default:
                manager.flushPending();
        }
    }
}
