/*
 * Returns the cached visits that are newer than repository.lastKey, or the shared emptyVisits list
 * when there are none to serve. ServerFallback checks the result against that sentinel by identity
 * to decide whether to query the server, so every "nothing here" path must return the sentinel
 * object itself. The lookup assumes visitors is sorted newest-first, which lets a binary search
 * find where newer entries end.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;

import java.util.concurrent.Callable;

import visits.VisitItem;

public final class CachedVisitsReader implements Callable {

    public final VisitorsRepository repository;
    public final boolean            refresh;

    public CachedVisitsReader(VisitorsRepository repository, boolean refresh) {
        this.repository = repository;
        this.refresh    = refresh;
    }

    @Override
    public final Object call() {
        return invoke(repository, refresh);
    }

    private static java.util.List invoke(VisitorsRepository repository, boolean refresh) {
        VisitorsCacheManager vcm = repository.cache;
        Timestamp newest = vcm.latestVisitTime;
        // A null time means no cached entry has set latestVisitTime yet.
        if (newest == null) return VisitorsRepository.emptyVisits;

        Timestamp since = (Timestamp) repository.lastKey.get();
        // A refresh, an unknown lastKey, or a newest cached time no later than lastKey all produce
        // the sentinel. For example, newest equal to since means nothing new.
        if (refresh || since == null || newest.compareTo(since) <= 0)
            return VisitorsRepository.emptyVisits;

        vcm.readLock.lock();
        java.util.ArrayList<VisitItem> result;
        try {
            int size = vcm.visitors.size();
            if (size == 0) return VisitorsRepository.emptyVisits;

            // Binary search for the number of leading entries newer than since
            int lo = 0;
            int hi = size;
            // The search narrows to the first index whose timestamp is not after since. With
            // timestamps 50, 40, 30, 20 and since 35: mid 2 (30) sets hi to 2, then mid 1 (40)
            // sets lo to 2, so two entries are returned. Null entries and null timestamps count as
            // not newer.
            while (lo < hi) {
                int  mid = (lo + hi) >>> 1;
                VisitorCacheEntry entry = vcm.visitors.get(mid);
                if (entry != null && entry.timestamp != null
                        && entry.timestamp.compareTo(since) > 0) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }

            java.util.ArrayList<VisitItem> matched = new java.util.ArrayList<>(lo);
            for (int i = 0; i < lo; i++) {
                VisitorCacheEntry entry = vcm.visitors.get(i);
                if (entry != null) {
                    // New VisitItem objects are built while the read lock is held, so the returned
                    // list does not share the live visitors list.
                    matched.add(new VisitItem(entry.key, entry.visitor, entry.timestamp));
                }
            }
            result = matched;
        } finally {
            vcm.readLock.unlock();
        }

        return result.isEmpty() ? VisitorsRepository.emptyVisits : result;
    }
}
