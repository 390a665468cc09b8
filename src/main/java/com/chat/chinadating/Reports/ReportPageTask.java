package com.chat.chinadating.Reports;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import app.listeners.DispatchTask;
import app.listeners.ReportedPostEntry;
import app.listeners.TaskRunnable;
import paging.PageResult;

public final class ReportPageTask implements p5.c_2, p5.b_2 {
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
                        m.activeKeys.put(page, cursorVal);
                        String serialized = null;
                        if (cursorVal instanceof K3.r_2) {
                            K3.r_2 ts = (K3.r_2) cursorVal;
                            serialized = ts.a + ":" + ts.b;
                        } else if (cursorVal instanceof Long) {
                            serialized = "l:" + cursorVal;
                        } else if (cursorVal instanceof String) {
                            serialized = "s:" + cursorVal;
                        }
                        if (serialized != null) {
                            m.dirtyCursors.put(page, serialized);
                            if (m.isFlushScheduled.compareAndSet(false, true)) {
                                m.cacheManager.executor.execute(new DispatchTask(m, 1));
                            }
                        }
                    }
                    List<ReportedPostEntry> entries = m.cacheManager.parseSnapshots(docs);
                    boolean hasMore = docs.size() == 30;
                    int added = m.cacheManager.exhausted.addAndGet(docs.size());
                    m.cacheManager.exhausted.set(Math.max(m.cacheManager.exhausted.get(), added));
                    if (!hasMore) {
                        m.cacheManager.hasMore.set(true);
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
                    return m5.h.a(pr);
                }
                int pg = page / 30;
                RedportedPostsCacheManager cm = m.cacheManager;
                B5.b_2 task = new B5.b_2();
                B5.b_2 existing = (B5.b_2) cm.pendingPages.putIfAbsent(pg, task);
                // A load for this page is already running; wait for it
                if (existing != null) {
                    return new v5.d_2(new v5.c_2(new TaskRunnable(page, 1, m), 0), existing, 0);
                }
                Object cursorVal = null;
                if (pg > 0) {
                    cursorVal = m.activeKeys.get(pg - 1);
                    if (cursorVal == null) {
                        cm.markEmptyPage(pg);
                        return m5.h.a(ReportedPostsLoader.EMPTY_RESULT);
                    }
                }
                return m.observePage(pg, cursorVal);
            }
        }
    }
}
