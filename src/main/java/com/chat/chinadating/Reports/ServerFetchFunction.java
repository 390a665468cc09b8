package com.chat.chinadating.Reports;

import com.google.firebase.firestore.Source;

import functions.Mapper;
import app.listeners.CommentReport;
import app.listeners.FactoryHolder;
import app.listeners.ReportedPostEntry;
import app.listeners.ReportedUserHolder;
import app.listeners.SupportRequestHolder;
import operators.ChatSourceOp;
import operators.MappedSource;
import schedulers.IoScheduler;
import sources.BlockSource;
import timestamps.ReportTimestamp;

import java.util.Collections;
import java.util.List;

// Falls back to a server query when the cache returned its sentinel list
public final class ServerFetchFunction implements Mapper {

    public final boolean    forceRefresh;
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

                final ReportTimestamp commentCursor;

                // The cache returned entries, so no server query is needed
                if (cachedComments != ReportPagingCache.emptyList) {
                    return BlockSource.of(cachedComments);
                }

                if (refreshComments) {
                    commentCursor = (ReportTimestamp) pagingCache.latestCursor.get();
                } else {
                    // Otherwise start from the newest cached date
                    commentCursor = pagingCache.commentCache.latestDate;
                }

                if (commentCursor != null) {

                    ChatSourceOp commentSource = com.bumptech.glide.d_2.l(pagingCache.commentCache.buildQuery(null, commentCursor, null), Source.SERVER);

                    ReportedCacheTask snapshotMapper = new ReportedCacheTask(pagingCache, 1);

                    MappedSource commentTask = new MappedSource(commentSource, snapshotMapper, 1);

                    FactoryHolder commentMapper = new FactoryHolder(1);

                    return new MappedSource(commentTask, commentMapper, 2).runOn(IoScheduler.INSTANCE);
                }

                return BlockSource.of(Collections.emptyList());

            case 1:

                PostReportCache cacheWrapperrr         = (PostReportCache) this.object;
                final boolean refreshhhh       = (boolean) forceRefresh;
                final List<ReportedPostEntry> cachedListtt = (List<ReportedPostEntry>) object;

                final ReportTimestamp rawServerCursorrr;

                // The cache returned entries, so no server query is needed
                if (cachedListtt != cacheWrapperrr.EMPTY_LIST) {
                    return BlockSource.of(cachedListtt);
                }

                if (refreshhhh) {
                    rawServerCursorrr = (ReportTimestamp) cacheWrapperrr.pendingCursor.get();
                } else {
                    // Otherwise start from the newest cached date
                    rawServerCursorrr = cacheWrapperrr.cacheManager.latestDate;
                }

                if (rawServerCursorrr != null) {

                    ChatSourceOp sourceeeee2 = com.bumptech.glide.d_2.l(cacheWrapperrr.cacheManager.buildQuery(null, rawServerCursorrr, null), Source.SERVER);

                    ReportTask firestoreQuery = new ReportTask(cacheWrapperrr, 2);

                    MappedSource serverTaskkkkk = new MappedSource(sourceeeee2, firestoreQuery, 1);
                    FactoryHolder replyMapper3 = new FactoryHolder(5);
                    return new MappedSource(serverTaskkkkk, replyMapper3, 2).runOn(IoScheduler.INSTANCE);
                }

                List<ReportedPostEntry> successsss = Collections.emptyList();

                return BlockSource.of(successsss);

            case 2:

                final ReportCache cacheHelper2 = (ReportCache) this.object;
                final boolean refresh2 = this.forceRefresh;
                final List<ReportedUserHolder> cachedList2 = (List<ReportedUserHolder>) object;
                final ReportTimestamp rawServerCursor2;

                // The cache returned entries, so no server query is needed
                if (cachedList2 != ReportCache.EMPTY_LIST) {
                    return BlockSource.of(cachedList2);
                }

                if (refresh2) {
                    rawServerCursor2 = (ReportTimestamp) cacheHelper2.pendingRequest.get();
                } else {
                    // Otherwise start from the newest cached date
                    rawServerCursor2 =cacheHelper2.cacheManager.latestReportDate;
                }
                if (rawServerCursor2 != null) {

                    ChatSourceOp ph = com.bumptech.glide.d_2.l(cacheHelper2.cacheManager.buildQuery(null, rawServerCursor2, null), Source.SERVER);

                    ReportCleanupTask firestoreQuery = new ReportCleanupTask(cacheHelper2, 1);

                    MappedSource serverTask = new MappedSource(ph, firestoreQuery, 1);

                    FactoryHolder replyMapper2 = new FactoryHolder(9);

                    return new MappedSource(serverTask, replyMapper2, 2).runOn(IoScheduler.INSTANCE);
                }

                return BlockSource.of(Collections.emptyList());

            default:

                final SupportCache cache         = (SupportCache) this.object;
                final boolean refresh        = (boolean) forceRefresh;
                final List<SupportRequestHolder> cachedList = (List<SupportRequestHolder>) object;

                final ReportTimestamp nextCursor;

                // The cache returned entries, so no server query is needed
                if (cachedList != SupportCache.EMPTY_LIST) {
                    return BlockSource.of(cachedList);
                }

                if (refresh) {
                    nextCursor = (ReportTimestamp) cache.pendingRequest.get();
                } else {
                    // Otherwise start from the newest cached date
                    nextCursor = cache.cacheManager.lastSupportDate;
                }

                if (nextCursor != null) {

                    ChatSourceOp ph = com.bumptech.glide.d_2.l(cache.cacheManager.buildQuery(null, nextCursor, null), Source.SERVER);

                    SupportCacheTask firestoreQuery = new SupportCacheTask(cache, 1);

                    MappedSource serverTask = new MappedSource(ph, firestoreQuery, 1);

                    FactoryHolder replyMapper = new FactoryHolder(12);

                    return new MappedSource(serverTask, replyMapper, 2).runOn(IoScheduler.INSTANCE);
                }

                return BlockSource.of(Collections.emptyList());

        }

    }
}
