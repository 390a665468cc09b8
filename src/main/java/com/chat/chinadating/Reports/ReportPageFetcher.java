package com.chat.chinadating.Reports;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import functions.Mapper;
import functions.ValueConsumer;
import app.listeners.DispatchTask;
import app.listeners.TaskRunnable;
import paging.PageResult;
import reactive.BlockSource;
import singles.ChatSource;
import singles.DeferredSource;
import subjects.CancelableTask;
import timing.DateValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Report paging step: kind 0 turns a query snapshot into a page result,
 * any other kind continues with the next page when a result came back empty.
 */
public final class ReportPageFetcher implements Mapper, ValueConsumer {

    public final int kind;
    public final ReportCache cache;
    public final int startIndex;

    public ReportPageFetcher(ReportCache cache, int startIndex, int kind) {
        this.kind = kind;
        this.cache = cache;
        this.startIndex = startIndex;
    }

    @Override
    public void accept(Object error) {
        cache.cacheManager.cancelPending(startIndex);
    }

    @Override
    public Object apply(Object value) {
        switch (this.kind) {
            case 0: {
                QuerySnapshot snapshot = (QuerySnapshot) value;
                ReportCache owner = cache;
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                if (documents.isEmpty()) {
                    owner.cacheManager.cancelPending(startIndex);
                    return ReportCache.EMPTY_RESULT;
                }
                DocumentSnapshot lastDocument = documents.get(documents.size() - 1);
                Object lastDate = lastDocument.get("report_date");
                if (lastDate != null) {
                    owner.cursors.put(startIndex, lastDate);
                    // Persisted form: "seconds:nanos", "l:<long>" or "s:<string>"
                    String encoded = null;
                    if (lastDate instanceof DateValue) {
                        DateValue date = (DateValue) lastDate;
                        encoded = date.seconds + ":" + date.nanoseconds;
                    } else if (lastDate instanceof Long) {
                        Long ms = (Long) lastDate;
                        encoded = "l:" + ms;
                    } else if (lastDate instanceof String) {
                        String s = (String) lastDate;
                        encoded = "s:" + s;
                    }
                    if (encoded != null) {
                        owner.pendingCursors.put(startIndex, encoded);
                        if (owner.flushScheduled.compareAndSet(false, true)) {
                            TaskRunnable flush = new TaskRunnable(owner, 2);
                            owner.cacheManager.executor.execute(flush);
                        }
                    }
                }
                ArrayList items = owner.cacheManager.processSnapshots(documents);
                boolean hasMore = documents.size() == 30;
                int total = owner.cacheManager.cacheCount.addAndGet(documents.size());
                AtomicInteger counter = owner.cacheManager.cacheCount;
                counter.set(Math.max(counter.get(), total));
                if (!hasMore) {
                    owner.cacheManager.exhausted.set(true);
                }
                owner.cacheManager.cancelPending(startIndex);
                return new PageResult(items, hasMore);
            }
            default: {
                PageResult result = (PageResult) value;
                ReportCache owner = cache;
                if (!result.items.isEmpty()) {
                    return BlockSource.of(result);
                }
                int pageIdx = startIndex / 30;
                CancelableTask created = new CancelableTask();
                CancelableTask inFlight = (CancelableTask) owner.cacheManager.pendingCancelables.putIfAbsent(pageIdx, created);
                if (inFlight != null) {
                    // The page is already loading: wait for the running request
                    DispatchTask dispatch = new DispatchTask(startIndex, 2, owner);
                    DeferredSource deferred = new DeferredSource(dispatch, 0);
                    return new ChatSource(deferred, inFlight, 0);
                }
                Object cursor = null;
                if (pageIdx > 0) {
                    cursor = owner.cursors.get(pageIdx - 1);
                    if (cursor == null) {
                        owner.cacheManager.cancelPending(pageIdx);
                        return BlockSource.of(ReportCache.EMPTY_RESULT);
                    }
                }
                return owner.loadReportPage(pageIdx, cursor);
            }
        }
    }
}
