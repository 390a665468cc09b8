package com.chat.chinadating.Nopes;

import timestamps.Timestamp;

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
            if (!forceRefresh && current != null && latest.compareTo(current) > 0) {
                List<NopeItem> resultStage;
                cache.lock.lock();
                try {
                    int size = cache.entries.size();
                    if (size == 0) {
                        resultStage = new ArrayList<>();
                    } else {
                        // entries newer than the cursor come first; find where they end
                        int low = 0;
                        int high = size;
                        while (low < high) {
                            int mid = (low + high) >>> 1;
                            NopeEntry entry = (NopeEntry) cache.entries.get(mid);
                            if (entry != null && entry.timestamp != null && entry.timestamp.compareTo(current) > 0) {
                                low = mid + 1;
                            } else {
                                high = mid;
                            }
                        }
                        resultStage = new ArrayList<>(low);
                        for (int i = 0; i < low; i++) {
                            NopeEntry entry = (NopeEntry) cache.entries.get(i);
                            if (entry != null) {
                                resultStage.add(new NopeItem(entry.id, entry.userId, entry.timestamp));
                            }
                        }
                    }
                } finally {
                    cache.lock.unlock();
                }
                if (!resultStage.isEmpty()) {
                    return resultStage;
                }
            }
        }
        return NopesRepository.EMPTY_LIST;
    }
}
