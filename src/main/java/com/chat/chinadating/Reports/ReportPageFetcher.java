/*
 * One class serves two steps of loadReportPage's pipeline, chosen by kind. Kind 0 maps a Firestore
 * snapshot to a PageResult. It records the last document's report_date as the cursor for
 * startIndex, queues that cursor for persistence, updates the manager's count and exhausted flag,
 * and releases the pending entry. Other kinds take a PageResult: a non-empty one is passed on, and
 * an empty one starts loading the page. If a request for that page is already in flight, it waits
 * on that request instead. accept is the error hook and also releases the pending entry.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import app.listeners.DispatchTask;
import app.listeners.TaskRunnable;
import paging.PageResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Report paging step: kind 0 turns a query snapshot into a page result,
 * any other kind continues with the next page when a result came back empty.
 */
public final class ReportPageFetcher implements Function, Consumer {

    public final int kind;
    public final ReportCache cache;
    public final int startIndex;

    public ReportPageFetcher(ReportCache cache, int startIndex, int kind) {
        this.kind = kind;
        this.cache = cache;
        this.startIndex = startIndex;
    }

    /**
     * On error the pending entry for startIndex is released, as on both success paths.
     */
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
                // An empty snapshot still releases the pending entry before returning the shared
                // empty result.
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
                    if (lastDate instanceof Timestamp) {
                        Timestamp date = (Timestamp) lastDate;
                        encoded = date.getSeconds() + ":" + date.getNanoseconds();
                    } else if (lastDate instanceof Long) {
                        Long ms = (Long) lastDate;
                        encoded = "l:" + ms;
                    } else if (lastDate instanceof String) {
                        String s = (String) lastDate;
                        encoded = "s:" + s;
                    }
                    if (encoded != null) {
                        owner.pendingCursors.put(startIndex, encoded);
                        // Only the caller that flips the flag queues the flush task. flushCursors
                        // clears the flag again, so later cursors queue a fresh flush.
                        if (owner.flushScheduled.compareAndSet(false, true)) {
                            TaskRunnable flush = new TaskRunnable(owner, 2);
                            owner.cacheManager.executor.execute(flush);
                        }
                    }
                }
                ArrayList items = owner.cacheManager.processSnapshots(documents);
                // A full page of 30 means more may follow; fewer means the end of the collection
                // was reached.
                boolean hasMore = documents.size() == 30;
                // For example, startIndex 2 with 12 documents gives 2 * 30 + 12 = 72. Math.max
                // keeps the count from shrinking when an earlier page loads again.
                int total = startIndex * 30 + documents.size();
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
                    return Single.just(result);
                }
                // For example, startIndex 65 gives page 2, which needs the cursor stored under
                // page 1.
                int pageIdx = startIndex / 30;
                CompletableSubject created = CompletableSubject.create();
                // putIfAbsent lets only one caller claim the page; a second caller gets back the
                // first caller's subject and waits on it.
                CompletableSubject inFlight = (CompletableSubject) owner.cacheManager.pendingCancelables.putIfAbsent(pageIdx, created);
                if (inFlight != null) {
                    // The page is already loading: wait for the running request
                    DispatchTask dispatch = new DispatchTask(startIndex, 2, owner);
                    Single deferred = Single.defer(dispatch);
                    // If the in-flight subject completes with an error, the deferred Single fails
                    // with that error and never subscribes.
                    return deferred.delaySubscription(inFlight);
                }
                Object cursor = null;
                // Page 0 starts from the beginning of the query and needs no cursor.
                if (pageIdx > 0) {
                    cursor = owner.cursors.get(pageIdx - 1);
                    // Without the previous page's cursor this page cannot be located, so the claim
                    // is released and an empty result is returned.
                    if (cursor == null) {
                        owner.cacheManager.cancelPending(pageIdx);
                        return Single.just(ReportCache.EMPTY_RESULT);
                    }
                }
                return owner.loadReportPage(pageIdx, cursor);
            }
        }
    }
}
