/*
 * Returns the cached likes that are newer than the repository's saved cursor, or the shared
 * LovesRepository.EMPTY_LIST when there is nothing to return. It reads the cache manager's list
 * under that manager's read lock. A refresh request, a missing saved cursor, or a newest cached
 * time that is not after the cursor all give the empty sentinel. An empty copy is swapped for the
 * sentinel too, so LovesServerFallback can spot every empty outcome by identity and query the
 * server.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;

import app.loves.LovesResult;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LovesCachedCall implements Callable {

    public final LovesRepository repository;
    public final boolean refresh;

    public LovesCachedCall(LovesRepository repository, boolean refresh) {
        this.repository = repository;
        this.refresh = refresh;
    }

    @Override
    public final Object call() {
        ArrayList<LovesResult> arrayList;
        LovesRepository repo = this.repository;
        boolean time = this.refresh;
        Timestamp timestamp = repo.cacheManager.newestLikesOn;
        if (timestamp != null) {
            Timestamp saved = repo.lastCursor.get();
            // Only a non-refresh call whose newest cached time is strictly after the saved cursor
            // reads the cache; equal times fall through to the empty sentinel.
            if (!time && saved != null && timestamp.compareTo(saved) > 0) {
                LovesCacheManager cm = repo.cacheManager;
                cm.readLock.lock();
                try {
                    int i = cm.loves.size();
                    if (i == 0) {
                        arrayList = new ArrayList<LovesResult>();
                    } else {
                        int indexEnd;
                        int high = 0;
                        // binary search for the number of leading entries newer than the saved cursor
                        while (high < i) {
                            // This is (high + i) >>> 1 because + binds tighter than >>>, and the
                            // unsigned shift keeps the midpoint correct even if the sum overflows.
                            // The search assumes the newer-than-cursor entries form a prefix of
                            // the list, and it treats a null entry or a null time as not newer.
                            // Example: with four entries where only the first two are newer, mid 2
                            // fails so i becomes 2, then mid 1 passes so high becomes 2, and two
                            // entries are copied.
                            indexEnd = high + i >>> 1;
                            LovesCacheEntry lovesCacheEntry = (LovesCacheEntry) cm.loves.get(indexEnd);
                            if (lovesCacheEntry != null) {
                                Timestamp timestamp2 = lovesCacheEntry.updatedAt;
                                if ((timestamp2) != null && timestamp2.compareTo(saved) > 0) {
                                    high = indexEnd + 1;
                                    continue;
                                }
                            }
                            i = indexEnd;
                        }
                        arrayList = new ArrayList<LovesResult>(high);
                        int index = 0;
                        while (index < high) {
                            LovesCacheEntry lovesCacheEntry2 = (LovesCacheEntry) cm.loves.get(index);
                            // Null slots inside the prefix are skipped, so the result can hold
                            // fewer than high items.
                            if (lovesCacheEntry2 != null) {
                                LovesResult lovesResult = new LovesResult(
                                        lovesCacheEntry2.loveId, lovesCacheEntry2.love, lovesCacheEntry2.updatedAt
                                );
                                arrayList.add(lovesResult);
                            }
                            index++;
                        }
                    }
                } finally {
                    // The lock is released even if a cast or the copy throws.
                    cm.readLock.unlock();
                }
                if (arrayList.isEmpty()) {
                    arrayList = LovesRepository.EMPTY_LIST;
                }
                return arrayList;
            }
        }
        arrayList = LovesRepository.EMPTY_LIST;

        return arrayList;
    }
}
