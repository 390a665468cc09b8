/*
 * Serves two steps of loadSupportPage's pipeline, chosen by kind. Kind 0 maps a Firestore snapshot
 * to a PageResult. It stores the last document's support_date as the cursor for startIndex, queues
 * that cursor for persistence, adds the page size to totalCount, marks the manager fully loaded on
 * a short page, and releases the page task. Other kinds take a PageResult and return a Single: a
 * non-empty result is wrapped as is, and an empty one claims the page and loads it. If the page is
 * already claimed, it waits for the request in flight. accept runs on errors and releases the page
 * task.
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
 * Support paging step: kind 0 turns a query snapshot into a page result,
 * any other kind continues with the next page when a result came back empty.
 */
public final class SupportPageFetcher implements Function, Consumer {

    public final int kind;
    public final SupportCache owner;
    public final int startIndex;

    public SupportPageFetcher(SupportCache owner, int startIndex, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.startIndex = startIndex;
    }

    /**
     * The task for startIndex is released on error, matching the success paths.
     */
    @Override
    public void accept(Object error) {
        owner.cacheManager.cancelTask(startIndex);
    }

    @Override
    public Object apply(Object value) {
        switch (this.kind) {
            case 0: {
                QuerySnapshot snapshot = (QuerySnapshot) value;
                SupportCache cache = owner;
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                // An empty snapshot releases the task and returns the shared empty result.
                if (documents.isEmpty()) {
                    cache.cacheManager.cancelTask(startIndex);
                    return SupportCache.EMPTY_RESULT;
                }
                DocumentSnapshot lastDocument = documents.get(documents.size() - 1);
                Object lastDate = lastDocument.get("support_date");
                if (lastDate != null) {
                    cache.cursors.put(startIndex, lastDate);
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
                        cache.pendingCursors.put(startIndex, encoded);
                        // The compare-and-set lets one caller queue the flush task; flushCursors
                        // resets the flag for the next one.
                        if (cache.flushScheduled.compareAndSet(false, true)) {
                            TaskRunnable flush = new TaskRunnable(cache, 3);
                            cache.cacheManager.ioExecutor.execute(flush);
                        }
                    }
                }
                ArrayList items = cache.cacheManager.addSnapshots(documents);
                // Exactly 30 documents means another page may exist; fewer marks the end below.
                boolean hasMore = documents.size() == 30;
                // addAndGet adds this page's size to the running total, so 30 already counted plus
                // 12 documents gives 42.
                int total = cache.cacheManager.totalCount.addAndGet(documents.size());
                AtomicInteger counter = cache.cacheManager.totalCount;
                counter.set(Math.max(counter.get(), total));
                if (!hasMore) {
                    cache.cacheManager.fullyLoaded.set(true);
                }
                cache.cacheManager.cancelTask(startIndex);
                return new PageResult(items, hasMore);
            }
            default: {
                PageResult result = (PageResult) value;
                SupportCache cache = owner;
                if (result.items.isEmpty()) {
                    int start = startIndex;
                    // For example, startIndex 31 gives page 1, whose query starts after the cursor
                    // of page 0.
                    int pageIdx = start / 30;
                    CompletableSubject created = CompletableSubject.create();
                    // putIfAbsent lets only the first caller claim the page; others get the
                    // existing subject back.
                    CompletableSubject inFlight = (CompletableSubject) cache.cacheManager.pendingTasks.putIfAbsent(pageIdx, created);
                    if (inFlight != null) {
                        // The page is already loading: wait for the running request
                        DispatchTask dispatch = new DispatchTask(start, 3, cache);
                        Single deferred = Single.defer(dispatch);
                        // An error on the in-flight subject fails this Single without subscribing
                        // the deferred task.
                        return deferred.delaySubscription(inFlight);
                    }
                    Object cursor = null;
                    // Page 0 needs no cursor and always queries from the beginning.
                    if (pageIdx > 0) {
                        cursor = cache.cursors.get(pageIdx - 1);
                        // If the previous page's cursor is missing, the claim is released and an
                        // empty result is returned instead of querying.
                        if (cursor == null) {
                            cache.cacheManager.cancelTask(pageIdx);
                            return Single.just(SupportCache.EMPTY_RESULT);
                        }
                    }
                    return cache.loadSupportPage(pageIdx, cursor);
                }
                return Single.just(result);
            }
        }
    }
}
