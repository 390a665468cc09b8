/*
 * Second stage after CachedListCallable for the same four report kinds, chosen by mode: 0
 * comments, 1 posts, 2 users, any other value support requests. It passes on the list from the
 * cache stage when that list is real data. When the list is the holder's sentinel, it picks a
 * cursor, queries the server for newer documents, maps the snapshot with a mode-specific mapper
 * and replaces errors with a fallback value, all subscribed on the IO scheduler. With no cursor it
 * yields an empty list.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.firestore.Source;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.listeners.CommentReport;
import app.listeners.FactoryHolder;
import app.listeners.ReportedPostEntry;
import app.listeners.ReportedUserHolder;
import app.listeners.SupportRequestHolder;

import java.util.Collections;
import java.util.List;

// Falls back to a server query when the cache returned its sentinel list
public final class ServerFetchFunction implements Function {

    public final boolean    forceRefresh;
    /**
     * The report holder; its runtime type must match the mode.
     */
    public final Object object ;
    public final int quickdialProvider;

    public ServerFetchFunction(Object object, boolean forceRefresh, int quickdialProvider) {
        this.object = object;
        this.forceRefresh     = forceRefresh;
        this.quickdialProvider = quickdialProvider;
    }

    @Override
    public final Object apply(Object object) {

        switch (quickdialProvider){

            case 0:

                final ReportPagingCache pagingCache = (ReportPagingCache) this.object;
                final boolean refreshComments = this.forceRefresh;
                final List<CommentReport> cachedComments = (List<CommentReport>) object;

                final Timestamp commentCursor;

                // The cache returned entries, so no server query is needed
                if (cachedComments != ReportPagingCache.emptyList) {
                    // The test is by reference, so only the exact sentinel instance leads to a
                    // server query; any other list, even an empty one, is emitted unchanged.
                    return Single.just(cachedComments);
                }

                // A forced refresh also made CachedListCallable return the sentinel, so a refresh
                // always reaches this point; the query then starts from the holder's latestCursor,
                // and otherwise from the newest date already cached.
                if (refreshComments) {
                    commentCursor = (Timestamp) pagingCache.latestCursor.get();
                } else {
                    // Otherwise start from the newest cached date
                    commentCursor = pagingCache.commentCache.latestDate;
                }

                // Without a cursor there is no starting point for a newer-than query, so an empty
                // list is emitted and nothing is fetched.
                if (commentCursor != null) {

                    // Source.SERVER reads from the server only and fails when offline, instead of
                    // falling back to Firestore's local cache.
                    Single commentSource = com.bumptech.glide.d_2.l(pagingCache.commentCache.buildQuery(null, commentCursor, null), Source.SERVER);

                    ReportedCacheTask snapshotMapper = new ReportedCacheTask(pagingCache, 1);

                    Single commentTask = commentSource.map(snapshotMapper);

                    // Errors from the query or the mapping are turned into the value FactoryHolder
                    // supplies for code 1.
                    FactoryHolder commentMapper = new FactoryHolder(1);

                    return commentTask.onErrorReturn(commentMapper).subscribeOn(Schedulers.io());
                }

                return Single.just(Collections.emptyList());

            case 1:

                // Posts use the loader's pending cursor and the post manager's newest report date,
                // mapped by ReportTask mode 2 with fallback code 5.
                ReportedPostsLoader cacheWrapperrr         = (ReportedPostsLoader) this.object;
                final boolean refreshhhh       = (boolean) forceRefresh;
                final List<ReportedPostEntry> cachedListtt = (List<ReportedPostEntry>) object;

                final Timestamp rawServerCursorrr;

                // The cache returned entries, so no server query is needed
                if (cachedListtt != cacheWrapperrr.EMPTY_LIST) {
                    return Single.just(cachedListtt);
                }

                if (refreshhhh) {
                    rawServerCursorrr = (Timestamp) cacheWrapperrr.pendingCursor.get();
                } else {
                    // Otherwise start from the newest cached date
                    rawServerCursorrr = cacheWrapperrr.cacheManager.latestReportDate;
                }

                if (rawServerCursorrr != null) {

                    Single sourceeeee2 = com.bumptech.glide.d_2.l(cacheWrapperrr.cacheManager.buildQuery(null, rawServerCursorrr, null), Source.SERVER);

                    ReportTask firestoreQuery = new ReportTask(cacheWrapperrr, 2);

                    Single serverTaskkkkk = sourceeeee2.map(firestoreQuery);
                    FactoryHolder replyMapper3 = new FactoryHolder(5);
                    return serverTaskkkkk.onErrorReturn(replyMapper3).subscribeOn(Schedulers.io());
                }

                List<ReportedPostEntry> successsss = Collections.emptyList();

                return Single.just(successsss);

            case 2:

                // Users use the holder's pending request cursor and the newest report date, mapped
                // by ReportCleanupTask mode 1 with fallback code 9.
                final ReportCache cacheHelper2 = (ReportCache) this.object;
                final boolean refresh2 = this.forceRefresh;
                final List<ReportedUserHolder> cachedList2 = (List<ReportedUserHolder>) object;
                final Timestamp rawServerCursor2;

                // The cache returned entries, so no server query is needed
                if (cachedList2 != ReportCache.EMPTY_LIST) {
                    return Single.just(cachedList2);
                }

                if (refresh2) {
                    rawServerCursor2 = (Timestamp) cacheHelper2.pendingRequest.get();
                } else {
                    // Otherwise start from the newest cached date
                    rawServerCursor2 =cacheHelper2.cacheManager.latestReportDate;
                }
                if (rawServerCursor2 != null) {

                    Single ph = com.bumptech.glide.d_2.l(cacheHelper2.cacheManager.buildQuery(null, rawServerCursor2, null), Source.SERVER);

                    ReportCleanupTask firestoreQuery = new ReportCleanupTask(cacheHelper2, 1);

                    Single serverTask = ph.map(firestoreQuery);

                    FactoryHolder replyMapper2 = new FactoryHolder(9);

                    return serverTask.onErrorReturn(replyMapper2).subscribeOn(Schedulers.io());
                }

                return Single.just(Collections.emptyList());

            default:

                // Any other mode treats the holder as a SupportCache, using lastSupportDate and
                // SupportCacheTask mode 1 with fallback code 12.
                final SupportCache cache         = (SupportCache) this.object;
                final boolean refresh        = (boolean) forceRefresh;
                final List<SupportRequestHolder> cachedList = (List<SupportRequestHolder>) object;

                final Timestamp nextCursor;

                // The cache returned entries, so no server query is needed
                if (cachedList != SupportCache.EMPTY_LIST) {
                    return Single.just(cachedList);
                }

                if (refresh) {
                    nextCursor = (Timestamp) cache.pendingRequest.get();
                } else {
                    // Otherwise start from the newest cached date
                    nextCursor = cache.cacheManager.lastSupportDate;
                }

                // As in the other branches, a null cursor skips the server and emits an empty
                // list.
                if (nextCursor != null) {

                    Single ph = com.bumptech.glide.d_2.l(cache.cacheManager.buildQuery(null, nextCursor, null), Source.SERVER);

                    SupportCacheTask firestoreQuery = new SupportCacheTask(cache, 1);

                    Single serverTask = ph.map(firestoreQuery);

                    FactoryHolder replyMapper = new FactoryHolder(12);

                    return serverTask.onErrorReturn(replyMapper).subscribeOn(Schedulers.io());
                }

                return Single.just(Collections.emptyList());

        }

    }
}
