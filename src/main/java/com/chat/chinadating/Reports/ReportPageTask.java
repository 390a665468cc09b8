/*
 * Handles two stages of paging reported posts for the loader. In mode 0 it turns a Firestore query
 * snapshot into a PageResult, saves the last report date as the cursor for the next page and
 * updates the cache counters. In any other mode it takes a PageResult and, when that result is
 * empty, starts or joins a remote load for the page. As a Consumer it reacts to a failed load by
 * calling markEmptyPage for the page. Pages hold 30 documents, and both the full-page check and
 * the page arithmetic depend on that.
 */
package com.chat.chinadating.Reports;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import app.listeners.DispatchTask;
import app.listeners.ReportedPostEntry;
import app.listeners.TaskRunnable;
import paging.PageResult;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;

public final class ReportPageTask implements Function, Consumer {
    public final ReportedPostsLoader manager;
    public final int page;
    public final int mode;

    public ReportPageTask(ReportedPostsLoader manager, int page, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.page = page;
    }

    @Override
    public void accept(Object o) {
        Throwable t = (Throwable) o;
        manager.cacheManager.markEmptyPage(page);
    }

    @Override
    public Object apply(Object o) {
        switch (mode) {
            case 0: {
                QuerySnapshot snapshot = (QuerySnapshot) o;
                ReportedPostsLoader m = manager;
                List<DocumentSnapshot> docs = snapshot.getDocuments();
                PageResult result;
                if (docs.isEmpty()) {
                    m.cacheManager.markEmptyPage(page);
                    result = ReportedPostsLoader.EMPTY_RESULT;
                } else {
                    // The last report date becomes the cursor for the next page
                    DocumentSnapshot last = docs.get(docs.size() - 1);
                    Object cursorVal = last.get("report_date");
                    if (cursorVal != null) {
                        // activeKeys holds the raw cursor in memory for the next page's query.
                        // dirtyCursors gets a tagged string form that ReportTask mode 0 later
                        // reads back through parseCursor.
                        m.activeKeys.put(page, cursorVal);
                        String serialized = null;
                        // A Timestamp of 1700 seconds and 5 nanoseconds becomes "1700:5". Longs
                        // get an "l:" prefix and strings an "s:" prefix, so the type can be told
                        // apart when parsed. Any other type is kept in memory only.
                        if (cursorVal instanceof Timestamp) {
                            Timestamp ts = (Timestamp) cursorVal;
                            serialized = ts.getSeconds() + ":" + ts.getNanoseconds();
                        } else if (cursorVal instanceof Long) {
                            serialized = "l:" + cursorVal;
                        } else if (cursorVal instanceof String) {
                            serialized = "s:" + cursorVal;
                        }
                        if (serialized != null) {
                            m.dirtyCursors.put(page, serialized);
                            // compareAndSet lets only a caller that finds no flush scheduled queue
                            // the TaskRunnable. Pages that finish after that only add to
                            // dirtyCursors.
                            if (m.isFlushScheduled.compareAndSet(false, true)) {
                                m.cacheManager.executor.execute(new TaskRunnable(m, 1));
                            }
                        }
                    }
                    List<ReportedPostEntry> entries = m.cacheManager.parseSnapshots(docs);
                    // Exactly 30 documents means another page may follow. Anything from 1 to 29
                    // marks the reports as exhausted.
                    boolean hasMore = docs.size() == 30;
                    int added = m.cacheManager.cachedCount.addAndGet(docs.size());
                    m.cacheManager.cachedCount.set(Math.max(m.cacheManager.cachedCount.get(), added));
                    if (!hasMore) {
                        m.cacheManager.exhausted.set(true);
                    }
                    m.cacheManager.markEmptyPage(page);
                    docs.size();
                    result = new PageResult(entries, hasMore);
                }
                return result;
            }
            default: {
                PageResult pr = (PageResult) o;
                ReportedPostsLoader m = manager;
                if (!pr.items.isEmpty()) {
                    return Single.just(pr);
                }
                // In this mode the stored value is an item offset: 65 / 30 gives page 2, and 29
                // gives page 0.
                int pg = page / 30;
                RedportedPostsCacheManager cm = m.cacheManager;
                CompletableSubject task = CompletableSubject.create();
                // putIfAbsent makes the first caller for a page the owner of its load. Any later
                // caller gets the existing subject back.
                CompletableSubject existing = (CompletableSubject) cm.pendingPages.putIfAbsent(pg, task);
                // A load for this page is already running; wait for it
                if (existing != null) {
                    // delaySubscription holds back the deferred DispatchTask until the running
                    // load's subject completes, instead of querying the same page twice.
                    return Single.defer(new DispatchTask(page, 1, m)).delaySubscription(existing);
                }
                Object cursorVal = null;
                // Page 0 queries from the start with a null cursor. Every later page needs the
                // cursor saved for the page before it; without that cursor the page is marked
                // empty and an empty result is returned without a query.
                if (pg > 0) {
                    cursorVal = m.activeKeys.get(pg - 1);
                    if (cursorVal == null) {
                        cm.markEmptyPage(pg);
                        return Single.just(ReportedPostsLoader.EMPTY_RESULT);
                    }
                }
                return m.observePage(pg, cursorVal);
            }
        }
    }
}
