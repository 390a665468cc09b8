/*
 * Serves nopes from the in-memory cache when it can. Under the cache's read lock it
 * binary-searches the cache list, which must be ordered newest first, for the count of entries
 * whose time is after repository.currentUser, and copies those into new NopeItem objects. In every
 * other case it returns the shared EMPTY_LIST instance: no latest cache time, a forced refresh, no
 * cursor, a cache no newer than the cursor, or no matching entries. NopesEmptyListFallback tells
 * that instance apart by identity.
 */
package com.chat.chinadating.Nopes;

import com.google.firebase.Timestamp;

import items.NopeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Returns the cached nopes newer than the current cursor, or EMPTY_LIST when they have to be fetched.
public final class CachedNopesCallable implements Callable {
    public final NopesRepository repository;
    public final boolean forceRefresh;

    public CachedNopesCallable(NopesRepository repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final Object call() {
        NopesCacheManager cache = repository.cache;
        Timestamp latest = cache.latestTimestamp;
        if (latest != null) {
            Timestamp current = repository.currentUser.get();
            // Cached entries newer than the cursor can exist only when the cache's newest time is
            // strictly after it; equal times fall through to a fetch.
            if (!forceRefresh && current != null && latest.compareTo(current) > 0) {
                List<NopeItem> resultStage;
                // The lock keeps the list stable between the search and the copy, so low still
                // matches the list size when copying.
                cache.readLock.lock();
                try {
                    int size = cache.nopeList.size();
                    if (size == 0) {
                        resultStage = new ArrayList<>();
                    } else {
                        // entries newer than the cursor come first; find where they end
                        int low = 0;
                        int high = size;
                        // After the loop, low is the number of leading entries with a time after
                        // current. For example, times [9,7,5,3] with current 5: mid=2 holds 5,
                        // which is not after, so high=2; mid=1 holds 7, so low=2; the result is 2.
                        // Null entries or null times count as not newer.
                        while (low < high) {
                            int mid = (low + high) >>> 1;
                            CacheEntry entry = (CacheEntry) cache.nopeList.get(mid);
                            if (entry != null && entry.time != null && entry.time.compareTo(current) > 0) {
                                low = mid + 1;
                            } else {
                                high = mid;
                            }
                        }
                        resultStage = new ArrayList<>(low);
                        for (int i = 0; i < low; i++) {
                            CacheEntry entry = (CacheEntry) cache.nopeList.get(i);
                            if (entry != null) {
                                resultStage.add(new NopeItem(entry.userId, entry.nope, entry.time));
                            }
                        }
                    }
                } finally {
                    cache.readLock.unlock();
                }
                // An empty copy, including one from an empty cache list, still ends in EMPTY_LIST
                // so the caller goes to the server.
                if (!resultStage.isEmpty()) {
                    return resultStage;
                }
            }
        }
        return NopesRepository.EMPTY_LIST;
    }
}
