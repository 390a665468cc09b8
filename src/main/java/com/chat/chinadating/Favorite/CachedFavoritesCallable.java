/*
 * Builds the list of locally cached favorites newer than the store's newestTimestamp, but only
 * when the cache has moved past that point and no refresh is forced. It reads the shared
 * FavoritesCacheManager under its read lock and relies on the favorites list being sorted newest
 * first by FAVORITE_COMPARATOR. Whenever nothing qualifies it returns the shared EMPTY_LIST
 * sentinel, which ServerFetchFunction checks by identity to decide on a server query.
 */
package com.chat.chinadating.Favorite;

import app.favorites.FavoritesItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.google.firebase.Timestamp;

// Returns the cached favorites saved after the last cursor when the cache is newer
// than that cursor; otherwise returns EMPTY_LIST.
public final class CachedFavoritesCallable implements Callable {

    public final FavoritesStore repository;
    public final boolean forceRefresh;

    public CachedFavoritesCallable(FavoritesStore repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object call() {
        FavoritesStore repo = this.repository;
        boolean refresh = this.forceRefresh;
        Timestamp cursorTs = repo.cache.latestTimestamp;
        if (cursorTs != null) {
            Timestamp freshTs = (Timestamp) repo.newestTimestamp.get();
            // The cache must be strictly newer than newestTimestamp; equal timestamps, a null
            // newestTimestamp or a forced refresh all fall through to EMPTY_LIST.
            if ((!refresh && freshTs != null && cursorTs.compareTo(freshTs) > 0)) {
                FavoritesCacheManager cache = repo.cache;
                cache.readLock.lock();
                try {
                    int size = cache.favorites.size();
                    List result;
                    if (size == 0) {
                        result = new ArrayList();
                    } else {
                        // Binary search for the first record not newer than the cursor.
                        int lo = 0, hi = size;
                        while (lo < hi) {
                            int mid = (lo + hi) >>> 1;
                            FavoriteRecord r = (FavoriteRecord) cache.favorites.get(mid);
                            // Null records and null savedAt count as not newer, matching the
                            // comparator that sorts them last. Example: savedAt seconds 50, 40,
                            // 30, 20 with freshTs 35 ends with lo = 2, so the records at 50 and 40
                            // are returned.
                            if (r == null || r.savedAt == null || r.savedAt.compareTo(freshTs) <= 0) {
                                hi = mid;
                            } else {
                                lo = mid + 1;
                            }
                        }
                        result = new ArrayList(lo);
                        for (int i = 0; i < lo; i++) {
                            FavoriteRecord r = (FavoriteRecord) cache.favorites.get(i);
                            if (r != null) {
                                result.add(new FavoritesItem(r.id, r.favorite, r.savedAt));
                            }
                        }
                    }
                    // An empty result falls through to EMPTY_LIST instead of returning the new
                    // list; both exits release the read lock in the finally block.
                    if (!result.isEmpty()) {
                        return result;
                    }
                } finally {
                    cache.readLock.unlock();
                }
            }
        }
        return FavoritesStore.EMPTY_LIST;
    }
}
