/*
 * Runs the per-page steps of the likes paging pipeline, chosen by mode. In mode 0 it turns a
 * Firestore query result into a PageResult. It keeps the last document's likes_on value as the
 * cursor for the following page and queues that cursor for saving. It then adds the documents to
 * the cache, submits background work for users whose cached name or thumbnail is empty, and calls
 * cancelTask for the page. Used as a Consumer, it calls cancelTask when the load fails. In any
 * other mode it passes a non-empty page through, and for an empty page it either starts a load or
 * waits for one already running.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import app.listeners.DispatchTask;
import app.loves.LovesResult;
import paging.PageResult;
import app.tasks.ActionRunnable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class LovesPageFunction implements Function, Consumer {

    /**
     * A value of 0 maps a query result; any other value takes the page-fallback branch of apply,
     * and accept ignores it.
     */
    public final int mode;
    public final LovesRepository owner;
    /**
     * This is the page number in mode 0 and in accept, but in the fallback branch it is an item
     * position that gets divided by the page size of 30.
     */
    public final int page;

    public LovesPageFunction(LovesRepository owner, int page, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void accept(Object obj) {
        Throwable error = (Throwable) obj;

        owner.cacheManager.cancelTask(page);
    }

//PHẦN CHẠY code khi nhận dữ liệu từ Firestore và xử lý trước khi phát ra kết quả cuối cùng
    @Override
    public Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                PageResult loveRepository;
                QuerySnapshot querySnapshot = (QuerySnapshot) obj;
                LovesRepository owner = this.owner;
                owner.getClass();
                List<DocumentSnapshot> docs = querySnapshot.getDocuments();
                // An empty result ends this request without touching the cursors.
                if (docs.isEmpty()) {
                    owner.cacheManager.cancelTask(this.page);
                    loveRepository = LovesRepository.EMPTY_PAGE;
                } else {
                    LovesCacheManager cm = owner.cacheManager;
                    // This is the cursor for the next page, which the fallback branch later reads
                    // back as pageCursors.get(pn - 1).
                    Object lastRaw = docs.get(docs.size() - 1).get("likes_on");
                    if (lastRaw != null) {
                        owner.pageCursors.put(page, lastRaw);
                        // This is the serialised form that LovesRepository.parseCursor reads back.
                        // A Timestamp of 5 seconds and 7 nanoseconds becomes "5:7", a Long 42
                        // becomes "l:42" and a String "x" becomes "s:x". Any other type stays in
                        // pageCursors only.
                        String cursorStr = null;
                        if (lastRaw instanceof Timestamp) {
                            Timestamp ts = (Timestamp) lastRaw;
                            cursorStr = ts.getSeconds() + ":" + ts.getNanoseconds();
                        } else if (lastRaw instanceof Long) {
                            cursorStr = "l:" + lastRaw;
                        } else if (lastRaw instanceof String) {
                            cursorStr = "s:" + lastRaw;
                        }

                        if (cursorStr != null) {
                            owner.pendingCursors.put(page, cursorStr);
                            // Only the caller that flips savePending from false to true queues a
                            // save, so a burst of pages shares one write; saveCursors clears the
                            // flag.
                            if (owner.savePending.compareAndSet(false, true))
                                cm.ioExecutor.execute(new ActionRunnable(owner, 4));
                        }
                    }

                    ArrayList<LovesResult> resultList = cm.addSnapshots(docs);

                    HashSet<String> botIds = owner.collectStaleIds(resultList);
                    // The task is skipped once the cache's executor is shut down, because an
                    // ExecutorService rejects submissions after shutdown.
                    if ((!botIds.isEmpty()) && !cm.ioExecutor.isShutdown() && (!botIds.isEmpty())) {
                        cm.ioExecutor.submit(new LovesBackgroundTask(owner, botIds, 2));
                    }

                    // 30 matches the query limit in loadPage, so a full page means more may
                    // follow. For example, 12 documents give hasMore false and mark the list fully
                    // loaded.
                    boolean hasMore = docs.size() == 30;
                    AtomicInteger atomicInteger = cm.listSize;
                    int newSize = atomicInteger.addAndGet(docs.size());
                    atomicInteger.set(Math.max(atomicInteger.get(), newSize));

                    if (!hasMore) {
                        cm.fullyLoaded.set(true);
                    }

                    // Each of the three paths (empty result, success and error) ends with
                    // cancelTask for this page.
                    cm.cancelTask(this.page);

                    loveRepository = new PageResult<>(resultList, hasMore);

                    docs.size();
                }

                return loveRepository;

            default:
                Single obj2;

                PageResult<LovesResult> loveResult = (PageResult<LovesResult>) obj;

                LovesRepository loveRepository2 = this.owner;
                loveRepository2.getClass();

                // Only an empty incoming page triggers a load; a non-empty one is re-emitted
                // unchanged.
                if (loveResult.items.isEmpty()) {

                    int pageNum = this.page;
                    // This converts an item position to a page number; for example, position 65
                    // gives page 2.
                    int pn = pageNum / 30;

                    LovesCacheManager cm = loveRepository2.cacheManager;

                    CompletableSubject reserveTask = CompletableSubject.create();
                    ConcurrentHashMap concurrentHashMap = cm.pendingTasks;
                    // putIfAbsent reserves the page atomically. If another load already holds the
                    // page, this one re-runs through DispatchTask once the existing subject
                    // completes, instead of querying a second time.
                    CompletableSubject existing = (CompletableSubject) concurrentHashMap.putIfAbsent(pn, reserveTask);
                    if (existing != null) {
                        Single wrapper = Single.defer(
                                new DispatchTask(pageNum, 11, loveRepository2)
                        );
                        obj2 = wrapper.delaySubscription(existing);

                    } else {
                        Object cursor = null;
                        // Page 0 starts with a null cursor. Later pages need the cursor stored by
                        // the previous page's mode-0 pass; without it, the reservation is handed
                        // to cancelTask and an empty page is returned.
                        if (pn > 0) {
                            cursor = loveRepository2.pageCursors.get(pn - 1);
                            if (cursor == null) {
                                cm.cancelTask(pn);
                                obj2 = Single.just(
                                        LovesRepository.EMPTY_PAGE
                                );
                                return obj2;
                            }
                        }

                        obj2 = loveRepository2.loadPage(pn, cursor);

                    }
                } else {
                    obj2 = Single.just(loveResult);
                }
                return obj2;
        }
    }
}
