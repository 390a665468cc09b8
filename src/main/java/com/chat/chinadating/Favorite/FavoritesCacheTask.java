/*
 * Runs one of three FavoritesCacheManager jobs on a background thread, chosen by mode. Mode 0
 * copies pendingWriteMap into the favorites and users preferences by key prefix. Mode 1 fills the
 * in-memory favorites list from storage, and any other mode calls flushPending. Mode 1 always
 * counts down readyLatch, which FavoritesLoadTask waits on before marking the store loaded.
 */
package com.chat.chinadating.Favorite;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Background jobs of FavoritesCacheManager, chosen by mode.
public final class FavoritesCacheTask implements Runnable {

    public final int mode;
    public final FavoritesCacheManager manager;

    public FavoritesCacheTask(FavoritesCacheManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Mode 0: write pending entries to the favorites and users preferences
                FavoritesCacheManager manager = this.manager;
                HashMap pending = manager.pendingWriteMap;
                // Nothing is written once the context reference has been cleared.
                if (manager.contextRef.get() != null) {
                    try {
                        SharedPreferences.Editor favEditor = manager.favoritePrefs.edit();
                        SharedPreferences.Editor userEditor = manager.userPrefs.edit();
                        // Keys starting with "fav_" go to the favorites preferences and "user_" to
                        // the users preferences; other keys are skipped, and the map is not
                        // cleared here.
                        for (Map.Entry entry : (Set<Map.Entry>) pending.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            if (key.startsWith("fav_")) {
                                favEditor.putString(key, value);
                                continue;
                            }
                            if (key.startsWith("user_")) {
                                userEditor.putString(key, value);
                            }
                        }
                        // apply writes asynchronously and reports no failure.
                        favEditor.apply();
                        userEditor.apply();
                    } catch (Exception ignored) {}
                }
                break;
            }
            case 1: {
                // Mode 1: initialization — load all stored favorites into the sorted list
                FavoritesCacheManager manager = this.manager;
                CursorComparator comparator = FavoritesCacheManager.FAVORITE_COMPARATOR;
                try {
                    ArrayList records = manager.loadAllFavorites();
                    if (!records.isEmpty()) {
                        // Sorting before taking the lock keeps the write lock short. Records end
                        // up newest first with null savedAt last, the order the binary search in
                        // CachedFavoritesCallable needs.
                        Collections.sort(records, FavoritesCacheManager.FAVORITE_COMPARATOR);
                        manager.writeLock.lock();
                        try {
                            manager.favorites.ensureCapacity(records.size());
                            int size = records.size();
                            for (int i = 0; i < size; i++) {
                                FavoriteRecord r = (FavoriteRecord) records.get(i);
                                // Records that are null or have an empty id are left out of both
                                // the list and seenIds.
                                if (r != null && !TextUtils.isEmpty(r.id)) {
                                    manager.favorites.add(r);
                                    manager.seenIds.add(r.id);
                                }
                            }
                            manager.favoriteCount.set(manager.favorites.size());
                            manager.rebuildIndex();
                            // The first sorted record has the newest savedAt, or null when no
                            // record has one.
                            manager.latestTimestamp = ((FavoriteRecord) records.get(0)).savedAt;
                        } finally {
                            manager.writeLock.unlock();
                        }
                    }
                } catch (Exception ignored) {
                } finally {
                    // Counting down in finally releases waiters even when loading fails or finds
                    // nothing.
                    manager.readyLatch.countDown();
                }
                break;
            }
            default: {
                // Mode 2: flush pending writes
                CursorComparator comparator = FavoritesCacheManager.FAVORITE_COMPARATOR;
                this.manager.flushPending();
                break;
            }
        }
    }
}
