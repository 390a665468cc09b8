/*
 * Collects the cached matches newer than the pager's last cursor, copying them into MatchItem
 * objects while holding the cache's read lock. It relies on the cache list being ordered newest
 * first, as MatchOrderComparator sorts it, so the newer entries form a prefix that a binary search
 * can bound. It returns the shared MatchesPager.EMPTY_LIST instance when refresh is set, there is
 * no cursor, the cache head is not newer, or nothing is copied. ServerFallbackFetcher checks for
 * that exact instance to decide on a server query.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.screens.MatchItem;

public final class CachedRangeReader implements Callable<List<MatchItem>> {
    public final MatchesPager pager;
    public final boolean refresh;

    public CachedRangeReader(MatchesPager pager, boolean refresh) {
        this.pager = pager;
        this.refresh = refresh;
    }

    @Override
    public final List<MatchItem> call() {
        MatchesPager pager = this.pager;
        boolean refresh = this.refresh;
        Timestamp head = pager.cache.latestTimestamp;
        if (head != null) {
            Timestamp from = pager.lastCursor.get();
            // Only a cache head strictly newer than the cursor can hold entries past it, so equal
            // timestamps skip the cache.
            if (!refresh && from != null && head.compareTo(from) > 0) {
                MatchesCacheManager cache = pager.cache;
                cache.readLock.lock();
                ArrayList<MatchItem> items;
                try {
                    int size = cache.matches.size();
                    if (size == 0) {
                        items = new ArrayList<>();
                    } else {
                        // Binary search for how many leading entries are newer than the cursor.
                        int i = 0;
                        int lo = 0;
                        while (lo < size) {
                            // size serves as the exclusive upper bound, and + binds before >>>, so
                            // mid is the midpoint. Example: timestamps 50, 40, 30, 20 with cursor
                            // 35 give mid 2 (30, not newer), so size becomes 2. Then mid 1 (40,
                            // newer) makes lo 2, and the first two entries are returned.
                            int mid = lo + size >>> 1;
                            MatchesCacheEntry e = (MatchesCacheEntry) cache.matches.get(mid);
                            // Null entries and null timestamps count as not newer, so the prefix
                            // ends there.
                            if (e != null) {
                                Timestamp ts = e.timestamp;
                                if (ts != null && ts.compareTo(from) > 0) {
                                    lo = mid + 1;
                                    continue;
                                }
                            }
                            size = mid;
                        }
                        items = new ArrayList<>(lo);
                        for (; i < lo; i++) {
                            MatchesCacheEntry e = (MatchesCacheEntry) cache.matches.get(i);
                            if (e != null) {
                                items.add(new MatchItem(e.key, e.match, e.timestamp));
                            }
                        }
                    }
                } finally {
                    cache.readLock.unlock();
                }
                // A prefix holding only null entries copies nothing and still falls through to the
                // sentinel.
                if (!items.isEmpty()) {
                    return items;
                }
            }
        }
        return MatchesPager.EMPTY_LIST;
    }
}
