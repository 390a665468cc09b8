/*
 * Answers "what is newer than the cursor" from memory for one of four report caches, chosen by
 * mode: 0 comments, 1 posts, 2 users, any other value support requests. Each branch reads the
 * manager's newest date and the holder's cursor. Only when the cache holds something newer and the
 * skip flag is false does it take the manager's read lock, binary search the newest-first list and
 * copy the newer prefix into fresh holder objects. Otherwise it returns that holder's shared
 * sentinel list, which ServerFetchFunction recognises by reference and answers with a server query
 * instead.
 */
package com.chat.chinadating.Reports;

import app.listeners.CommentReport;
import app.listeners.ReportedPostEntry;
import app.listeners.ReportedUserHolder;
import app.listeners.SupportRequestHolder;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.concurrent.Callable;

// Returns the cached entries newer than the pending cursor, or the owner's sentinel list.
public final class CachedListCallable implements Callable {

    /**
     * Holder whose cache is read; its runtime type must match mode or the cast in call() throws
     * ClassCastException.
     */
    public final Object source;
    /**
     * When true, every branch skips the cache and returns the sentinel, which forces the server
     * path.
     */
    public final boolean  skipCache  ;
    public final int mode  ;

    public CachedListCallable(Object source, boolean skipCache, int mode) {
        this.source = source;
        this.skipCache = skipCache;
        this.mode = mode;
    }

    @Override
    public final Object call() {

        switch (mode){

            case 0:

                final ReportPagingCache pagingCache = (ReportPagingCache) this.source;
                final boolean skip = this.skipCache;
                // The newest date is read before locking as a cheap pre-check; null means nothing
                // is cached yet, so the sentinel is returned without taking the lock.
                final Timestamp latestCommentDate = pagingCache.commentCache.latestDate;

                if (latestCommentDate != null) {
                    Timestamp pt = (Timestamp) pagingCache.latestCursor.get();
                    // Newer means strictly greater, so a cache whose newest entry equals the
                    // cursor also yields the sentinel.
                    if (!skip && pt != null && latestCommentDate.compareTo(pt) > 0) {
                        ReportedCommentsCacheManager cacheManager = pagingCache.commentCache;
                        // The read lock keeps writers from changing the list between the search
                        // and the copy, so the index found still marks the same boundary; the
                        // finally block releases it on every return path.
                        cacheManager.readLock.lock();
                        try {
                            int size = cacheManager.comments.size();
                            if (size == 0) return ReportPagingCache.emptyList;

                            // 1. Binary search for the first entry not newer than the cursor
                            int low = 0, high = size;
                            // Counts the leading entries newer than the cursor, relying on the
                            // list being sorted newest first; a null entry or null date counts as
                            // not newer and lowers the upper bound. Example with dates 5, 4, 3, 2
                            // and cursor 3: mid 2 (date 3) sets high to 2, mid 1 (date 4) sets low
                            // to 2, so low ends at 2 and the entries dated 5 and 4 are copied.
                            while (low < high) {
                                int mid = (low + high) >>> 1;
                                CachedReport e = (CachedReport) cacheManager.comments.get(mid);
                                if (e != null && e.date != null && e.date.compareTo(pt) > 0) {
                                    low = mid + 1;
                                } else {
                                    high = mid;
                                }
                            }

                            // 2. Copy the newer entries
                            ArrayList<CommentReport> res = new ArrayList<>(low);
                            // Only positions below low are copied, and null slots are skipped, so
                            // the result can be shorter than low.
                            for (int i = 0; i < low; i++) {
                                CachedReport e = (CachedReport) cacheManager.comments.get(i);
                                if (e != null) {
                                    res.add(new CommentReport(e.id, e.comment, e.date));
                                }
                            }
                            // An empty copy falls through to the sentinel, so the caller treats it
                            // the same as a cache miss.
                            if (!res.isEmpty()) return res;
                        } finally { cacheManager.readLock.unlock(); }
                    }
                }
                // The same static instance is returned on every miss; callers compare by
                // reference, so a new empty list here would not count as a miss.
                return ReportPagingCache.emptyList;

            case 1:
                // Same steps as the comment branch, over the posts list with the loader's pending
                // cursor.
                ReportedPostsLoader cacheWrapper = (ReportedPostsLoader) source;
                final boolean refresh = this.skipCache;

                Timestamp latestDate = cacheWrapper.cacheManager.latestReportDate;

                if (latestDate != null) {
                    Timestamp pt = (Timestamp) cacheWrapper.pendingCursor.get();
                    if (!refresh && pt != null && latestDate.compareTo(pt) > 0) {
                        RedportedPostsCacheManager cacheManager = cacheWrapper.cacheManager;
                        cacheManager.readLock.lock();
                        try {
                            int size = cacheManager.posts.size();
                            // Uses the loader's EMPTY_LIST, not the comment sentinel, because
                            // ServerFetchFunction mode 1 compares against this instance.
                            if (size == 0) return ReportedPostsLoader.EMPTY_LIST;

                            // 1. Binary search for the first entry not newer than the cursor
                            int low = 0, high = size;
                            while (low < high) {
                                int mid = (low + high) >>> 1;
                                CachedPostEntry e = (CachedPostEntry) cacheManager.posts.get(mid);
                                // Entries are ordered newest first
                                if (e != null && e.reportDate != null && e.reportDate.compareTo(pt) > 0) {
                                    low = mid + 1;
                                } else {
                                    high = mid;
                                }
                            }

                            // 2. Copy the newer entries
                            ArrayList<ReportedPostEntry> res = new ArrayList<>(low);
                            for (int i = 0; i < low; i++) {
                                CachedPostEntry e = (CachedPostEntry) cacheManager.posts.get(i);
                                if (e != null) {
                                    res.add(new ReportedPostEntry(e.key, e.post, e.reportDate));
                                }
                            }
                            if (!res.isEmpty()) return res;
                        } finally { cacheManager.readLock.unlock(); }
                    }
                }
                return ReportedPostsLoader.EMPTY_LIST;

            case 2:

                // Same steps over the user report list, with the holder's pending request as the
                // cursor.
                final ReportCache cacheHelper = (ReportCache) this.source;
                final boolean skipCach = this.skipCache;
                final Timestamp latestReportDate = cacheHelper.cacheManager.latestReportDate;

                if (latestReportDate != null) {

                    Timestamp pt = (Timestamp) cacheHelper.pendingRequest.get();

                    if (!skipCach && pt != null && latestReportDate.compareTo(pt) > 0) {

                        ReportedUserCacheManager cacheManager = cacheHelper.cacheManager;
                        cacheManager.readLock.lock();

                        try {

                            int size = cacheManager.reports.size();

                            if (size == 0) return ReportCache.EMPTY_LIST;

                            int low = 0, high = size;

                            while (low < high) {

                                int mid = (low + high) >>> 1;

                                SerializedReport e = (SerializedReport) cacheManager.reports.get(mid);

                                // Reports are ordered newest first
                                if (e != null && e.date != null && e.date.compareTo(pt) > 0) {
                                    low = mid + 1;
                                } else {
                                    high = mid;
                                }
                            }


                            ArrayList<ReportedUserHolder> res = new ArrayList<>(low);


                            for (int i = 0; i < low; i++) {

                                SerializedReport e = (SerializedReport) cacheManager.reports.get(i);

                                if (e != null) {
                                    res.add(new ReportedUserHolder(e.key, e.report, e.date));
                                }
                            }
                            if (!res.isEmpty()) return res;
                        } finally {
                            cacheManager.readLock.unlock();
                        }
                    }
                }

                return ReportCache.EMPTY_LIST;

            default:

                // Any mode other than 0, 1 or 2 lands here and casts source to SupportCache,
                // comparing the timestamps of the sorted support list.
                final SupportCache ca = (SupportCache) this.source;
                final boolean canCache = this.skipCache;
                final Timestamp lastDate = ca.cacheManager.lastSupportDate;

                if (lastDate != null) {
                    Timestamp pt = (Timestamp) ca.pendingRequest.get();
                    // As in the other branches, a true flag bypasses the cache; the search below
                    // uses each entry's timestamp field.
                    if (!canCache && pt != null && lastDate.compareTo(pt) > 0) {
                        SupportsCacheManager cacheManager = ca.cacheManager;
                        cacheManager.readLock.lock();
                        try {
                            int size = cacheManager.sortedSupports.size();
                            if (size == 0) return SupportCache.EMPTY_LIST;
                            int low = 0, high = size;
                            while (low < high) {
                                int mid = (low + high) >>> 1;
                                SupportCacheEntry e = (SupportCacheEntry) cacheManager.sortedSupports.get(mid);
                                if (e != null && e.timestamp != null && e.timestamp.compareTo(pt) > 0) {
                                    low = mid + 1;
                                } else {
                                    high = mid;
                                }
                            }
                            // 2. Copy the newer entries
                            ArrayList<SupportRequestHolder> res = new ArrayList<>(low);
                            for (int i = 0; i < low; i++) {
                                SupportCacheEntry e = (SupportCacheEntry) cacheManager.sortedSupports.get(i);
                                if (e != null) {
                                    res.add(new SupportRequestHolder(e.supportId, e.support, e.timestamp));
                                }
                            }
                            if (!res.isEmpty()) return res;
                        } finally { cacheManager.readLock.unlock(); }
                    }
                }
                // SupportCache's own sentinel, matched by reference in ServerFetchFunction's
                // default branch.
                return SupportCache.EMPTY_LIST;
        }


    }
}
