package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import app.listeners.DispatchTask;
import app.listeners.TaskRunnable;

import paging.PageResult;

import visits.VisitItem;

/**
 * Dual-mode handler for page-fetch results.
 *
 * <p><b>Mode 0 — server handler:</b> processes a live Firestore QuerySnapshot,
 * builds a {@link PageResult}, dispatches to cache, and cancels the pending
 * task for the requested page.
 *
 * <p><b>Mode 1 — cache handler:</b> processes a {@link PageResult}.
 * Non-empty results are returned directly; empty results trigger a reactive
 * fetch-on-demand for the requested page index.
 */
public final class PageResultHandler implements Function, Consumer {

    public final int                mode;   // dispatch mode
    public final VisitorsRepository repository;
    public final int                page;   // target page index

    public PageResultHandler(VisitorsRepository repository, int page, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.page = page;
    }

    /**
     * Used through doOnError in VisitorsRepository.loadPage. It releases the pending slot so that
     * a later request can start a new load.
     */
    @Override public void accept(Object t) { repository.cache.cancelTask(page); }
    @Override
    public Object apply(Object value) {
        switch (mode) {
            case 0: return handleSnapshot((QuerySnapshot) value);
            default: return handleCache((PageResult) value);
        }
    }

    /* ================================================================= */
    /**
     * Processes a QuerySnapshot from Firestore:
     * <ol>
     *   <li>Extracts the last-document timestamp and caches the page cursor.</li>
     *   <li>Dispatches documents to the cache manager.</li>
     *   <li>Updates total counters and page metadata.</li>
     *   <li>Cancels the pending task slot for this page.</li>
     * </ol>
     */
    private PageResult handleSnapshot(QuerySnapshot qs) {
        List<DocumentSnapshot> docs = qs.getDocuments();
        // An empty snapshot still releases the slot. It returns the shared emptyPage and leaves
        // the counters and exhausted untouched.
        if (docs.isEmpty()) {
            VisitorsRepository repo     = repository;
            int                pageIdx  = page;
            repo.cache.cancelTask(pageIdx);
            return VisitorsRepository.emptyPage;
        }

        // The last document's visit_on becomes the cursor that the next page starts after.
        Object lastVisitOn = docs.get(docs.size() - 1).get("visit_on");
        if (lastVisitOn != null) {
            repository.pageTimestamps.put(page, lastVisitOn);

            String cursorStr = null;
            if (lastVisitOn instanceof Timestamp) {
                Timestamp t = (Timestamp) lastVisitOn;
                // These formats must stay in step with VisitorsRepository.parseCursor. A Timestamp
                // is stored as "seconds:nanos" (for example "12:500"), a Long as "l:<value>" and a
                // String as "s:<value>". Any other type is kept in memory only.
                cursorStr = t.getSeconds() + ":" + t.getNanoseconds();
            } else if (lastVisitOn instanceof Long) {
                cursorStr = "l:" + (Long) lastVisitOn;
            } else if (lastVisitOn instanceof String) {
                cursorStr = "s:" + (String) lastVisitOn;
            }
            if (cursorStr != null) {
                repository.pendingCursors.put(page, cursorStr);
                // compareAndSet queues at most one persist task at a time. persistCursors clears
                // the flag first, so cursors added later schedule another task.
                if (repository.persistScheduled.compareAndSet(false, true)) {
                    repository.cache.ioExecutor.execute(
                            new TaskRunnable(repository, 8));
                }
            }
        }

        java.util.ArrayList<VisitItem> newEntries =
                repository.cache.processSnapshots(docs);

        int batchSize = docs.size();
        int pageSize  = 30;
        // A full batch of 30 means more pages may follow. For example, 30 documents leaves the
        // feed open, while 12 marks it exhausted.
        boolean hasMore = (batchSize == pageSize);

        java.util.concurrent.atomic.AtomicInteger total = repository.cache.totalCount;
        int updated = total.addAndGet(batchSize);
        total.set(Math.max(total.get(), updated));

        if (!hasMore) repository.cache.exhausted.set(true);
        repository.cache.cancelTask(page);

        docs.size();
        return new PageResult(newEntries, hasMore);
    }

    /**
     * Processes a cache PageResult:
     * <ul>
     *   <li>If non-empty, returns it as a ready {@link m5.h}.</li>
     *   <li>If empty, loads the page from Firestore via
     *       {@link VisitorsRepository#loadPage}, unless a request for it is
     *       already pending or the previous page's cursor is missing.</li>
     * </ul>
     */
    private Single handleCache(PageResult pageResult) {
        if (!pageResult.items.isEmpty()) {
            return Single.just(pageResult);
        }

        int            targetPage   = page;
        // Example: page 65 gives idx 2, which is the key used for both pendingTasks and
        // pageTimestamps.
        int            idx          = targetPage / 30;
        VisitorsCacheManager cache  = repository.cache;

        CompletableSubject newSlot = CompletableSubject.create();
        // putIfAbsent makes claiming the slot atomic: only the caller that installs newSlot starts
        // a query.
        CompletableSubject existing =
                (CompletableSubject) cache.pendingTasks.putIfAbsent(idx, newSlot);

        if (existing != null) {
            // A request for this page is already pending.
            DispatchTask retry =
                    new DispatchTask(targetPage, 4, repository);
            Single resolved = Single.defer(retry);
            // The deferred DispatchTask is not subscribed until the existing slot completes, so no
            // second query runs alongside the pending one.
            return resolved.delaySubscription(existing);
        }

        // Need cursor timestamp from the previous page.
        Object prevTs;
        if (idx > 0) {
            prevTs = repository.pageTimestamps.get(idx - 1);
            // Without the previous page's cursor the query has nothing to start after, so the slot
            // is released and an empty page is returned.
            if (prevTs == null) {
                cache.cancelTask(idx);
                return Single.just(VisitorsRepository.emptyPage);
            }
        } else {
            prevTs = null;
        }

        // Page 0 passes a null cursor and starts from the top.
        return repository.loadPage(idx, prevTs);
    }
}
