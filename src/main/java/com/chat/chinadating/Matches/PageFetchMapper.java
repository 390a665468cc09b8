package com.chat.chinadating.Matches;

import A1.G_2;

import K3.r_2;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import model.PageResult;

public final class PageFetchMapper implements p5.c_2, p5.b_2 {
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
                        Object lastMatchOn = docs.get(docs.size() - 1).get("match_on");
                        boolean hasMore = false;
                        if (lastMatchOn != null) {
                            pager.pageTimes.put(page, lastMatchOn);
                            // Stored in the form MatchesPager.parseCursor reads back.
                            String key;
                            if (lastMatchOn instanceof r_2) {
                                r_2 ts = (r_2) lastMatchOn;
                                key = ts.a + ":" + ts.b;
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
                                if (pager.fetchScheduled.compareAndSet(false, true)) {
                                    cache.executor.execute(new n1.f_2(pager, 6));
                                }
                            }
                        }
                        ArrayList items = cache.processDocuments(docs);
                        if (docs.size() == 30) {
                            hasMore = true;
                        }
                        AtomicInteger listSize = cache.listSize;
                        int total = listSize.addAndGet(docs.size());
                        listSize.set(Math.max(listSize.get(), total));
                        if (!hasMore) {
                            cache.endReached.set(true);
                        }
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
                    m5.h next;
                    if (!result.items.isEmpty()) {
                        next = m5.h.a(result);
                    } else {
                        int offset = page;
                        int pageIdx = offset / 30;
                        MatchesCacheManager cache = pager.cache;
                        B5.b_2 pending = new B5.b_2();
                        B5.b_2 existing = (B5.b_2) cache.pendingTasks.putIfAbsent(pageIdx, pending);
                        if (existing != null) {
                            // A load of this page is already pending.
                            G_2 retry = new G_2(offset, 12, pager);
                            v5.c_2 deferred = new v5.c_2(retry, 0);
                            next = new v5.d_2(deferred, existing, 0);
                        } else {
                            Object after;
                            if (pageIdx > 0) {
                                after = pager.pageTimes.get(pageIdx - 1);
                                if (after == null) {
                                    cache.cancelTask(pageIdx);
                                    return m5.h.a(MatchesPager.EMPTY_RESULT);
                                }
                            } else {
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
