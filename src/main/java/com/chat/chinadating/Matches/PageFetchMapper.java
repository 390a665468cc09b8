/*
 * Maps the stages of a page load, chosen by mode. Mode 0 turns a Firestore snapshot into a
 * PageResult, records the last document's match_on as the page's cursor and schedules a preference
 * flush. Any other mode receives a PageResult from the cache; when it is empty, the mapper returns
 * a Single that loads the page from Firestore, waits on a load already pending, or yields the
 * empty result. As a Consumer, it cancels the page's pending task on error.
 */
package com.chat.chinadating.Matches;

import app.listeners.DispatchTask;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import paging.PageResult;

public final class PageFetchMapper implements Function, Consumer {
    public final int mode;
    public final MatchesPager pager;
    public final int page;

    public PageFetchMapper(MatchesPager pager, int page, int mode) {
        this.mode = mode;
        this.pager = pager;
        this.page = page;
    }

    @Override
    public void accept(Object err) {
        pager.cache.cancelTask(page);
    }

    @Override
    public Object apply(Object o) {
        switch (mode) {
            case 0:
                {
                    QuerySnapshot snap = (QuerySnapshot) o;
                    MatchesPager pager = this.pager;
                    List<DocumentSnapshot> docs = snap.getDocuments();
                    boolean empty = docs.isEmpty();
                    int page = this.page;
                    MatchesCacheManager cache = pager.cache;
                    PageResult result;
                    if (empty) {
                        cache.cancelTask(page);
                        result = MatchesPager.EMPTY_RESULT;
                    } else {
                        // The last document's match_on is the cursor that the next page starts
                        // after.
                        Object lastMatchOn = docs.get(docs.size() - 1).get("match_on");
                        boolean hasMore = false;
                        if (lastMatchOn != null) {
                            pager.pageTimes.put(page, lastMatchOn);
                            // Stored in the form MatchesPager.parseCursor reads back.
                            String key;
                            if (lastMatchOn instanceof Timestamp) {
                                Timestamp ts = (Timestamp) lastMatchOn;
                                key = ts.getSeconds() + ":" + ts.getNanoseconds();
                            } else if (!(lastMatchOn instanceof Long)) {
                                if (lastMatchOn instanceof String) {
                                    key = "s:".concat((String) lastMatchOn);
                                } else {
                                    key = null;
                                }
                            } else {
                                key = "l:" + lastMatchOn;
                            }
                            if (key != null) {
                                pager.pageKeys.put(page, key);
                                // compareAndSet lets only one flush be queued until flushCursors
                                // resets the flag.
                                if (pager.fetchScheduled.compareAndSet(false, true)) {
                                    cache.executor.execute(pager::flushCursors);
                                }
                            }
                        }
                        ArrayList items = cache.processDocuments(docs);
                        // A full page of 30 marks that more may follow, and a shorter page marks
                        // the cache finished.
                        if (docs.size() == 30) {
                            hasMore = true;
                        }
                        AtomicInteger listSize = cache.listSize;
                        int total = listSize.addAndGet(docs.size());
                        listSize.set(Math.max(listSize.get(), total));
                        if (!hasMore) {
                            cache.finished.set(true);
                        }
                        // Releases the pending task so that waiters on this page can proceed.
                        cache.cancelTask(page);
                        docs.size();
                        result = new PageResult(items, hasMore);
                    }
                    return result;
                }
            default:
                {
                    PageResult result = (PageResult) o;
                    MatchesPager pager = this.pager;
                    Single next;
                    if (!result.items.isEmpty()) {
                        next = Single.just(result);
                    } else {
                        // In this mode page holds an item offset. Example: offset 75 gives page
                        // index 2, whose cursor is pageTimes entry 1.
                        int offset = page;
                        int pageIdx = offset / 30;
                        MatchesCacheManager cache = pager.cache;
                        CompletableSubject pending = CompletableSubject.create();
                        // putIfAbsent registers this load so that other requests for the same page
                        // wait on its subject.
                        CompletableSubject existing = (CompletableSubject) cache.pendingTasks.putIfAbsent(pageIdx, pending);
                        if (existing != null) {
                            // A load of this page is already pending.
                            DispatchTask retry = new DispatchTask(offset, 12, pager);
                            Single deferred = Single.defer(retry);
                            // The retry subscribes only after the pending load completes, then
                            // runs again through DispatchTask with the same offset.
                            next = deferred.delaySubscription(existing);
                        } else {
                            Object after;
                            if (pageIdx > 0) {
                                after = pager.pageTimes.get(pageIdx - 1);
                                // Without the previous page's cursor there is no start point, so
                                // the page is released and reported empty.
                                if (after == null) {
                                    cache.cancelTask(pageIdx);
                                    return Single.just(MatchesPager.EMPTY_RESULT);
                                }
                            } else {
                                // The first page starts from the top with no cursor.
                                after = null;
                            }
                            next = pager.loadPage(pageIdx, after);
                        }
                    }
                    return next;
                }
        }
    }
}
