/*
 * Returns the cached likes that are newer than the repository's last tracked cursor, as
 * LikesResult copies taken under the cache's read lock. It returns the shared EMPTY_LIST instance
 * in several cases: force is set, no newest timestamp or cursor exists, the newest cached
 * timestamp is not after the cursor, or nothing qualifies. Callers such as EmptyListFallback test
 * for that exact instance to decide whether to read from the server.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import app.likes.LikesResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CachedLikesQuery implements Callable<List<LikesResult>> {

    public final LikesPageRepository repository;
    public final boolean force;

    public CachedLikesQuery(LikesPageRepository repository, boolean force) {
        this.repository = repository;
        this.force = force;
    }

    @Override
    public List<LikesResult> call() {
        final LikesPageRepository repo = this.repository;
        final boolean skipCache = this.force;
        final Timestamp maxTs = repo.cacheManager.latestTimestamp;
        if (maxTs == null) return LikesPageRepository.EMPTY_LIST;

        final Timestamp lastSeen = repo.lastCursor.get();
        // If the newest cached timestamp is not after lastSeen, no entry can be newer, so the
        // search under the lock is skipped.
        if (skipCache || lastSeen == null || !(maxTs.compareTo(lastSeen) > 0)) return LikesPageRepository.EMPTY_LIST;

        // Entries are sorted newest first: binary search for how many lead the list
        // with a timestamp after lastSeen, then copy those.
        final LikesCacheManager cm = repo.cacheManager;
        final ArrayList<LikesResult> out;
        cm.readLock.lock();
        try {
            int high = cm.likes.size();
            if (high == 0) {
                out = new ArrayList<>();
            } else {
                int low = 0;
                while (low < high) {
                    // The unsigned shift keeps the midpoint correct even if low + high overflows
                    // int.
                    int mid = (low + high) >>> 1;
                    CacheEntry e = (CacheEntry) cm.likes.get(mid);
                    // Null entries and null timestamps count as not newer, which fits only if they
                    // sort after all dated entries. Example: timestamps [t5, t4, t3] with lastSeen
                    // t4 end with low 1, so only t5 is copied.
                    if (e != null && e.timestamp != null && e.timestamp.compareTo(lastSeen) > 0) {
                        low = mid + 1;
                    } else {
                        high = mid;
                    }
                }
                out = new ArrayList<>(low);
                for (int i = 0; i < low; i++) {
                    CacheEntry e = (CacheEntry) cm.likes.get(i);
                    if (e != null) {
                        out.add(new LikesResult(e.key, e.likes, e.timestamp));
                    }
                }
            }
        } finally {
            cm.readLock.unlock();
        }
        // An empty copy is replaced by the shared sentinel, so identity checks downstream still
        // read it as nothing cached.
        if (!out.isEmpty()) return out;
        return LikesPageRepository.EMPTY_LIST;
    }
}
