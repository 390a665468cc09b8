/*
 * Maps page reads for the repository, with the mode fixed at construction. Mode 0 turns a query
 * snapshot into a PageResult: it records the last document's likes_on as that page's cursor,
 * schedules one batched prefs write, and updates list size and completion. Mode 1 passes a
 * non-empty result through; otherwise it starts or joins a page load guarded by pendingTasks. Used
 * as a consumer on error, it calls cancelTask for the page.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import app.listeners.DispatchTask;

import paging.PageResult;

public final class PageFetchHandler implements io.reactivex.rxjava3.functions.Function, io.reactivex.rxjava3.functions.Consumer {

    public final LikesPageRepository repository;
    public final int page;
    public final int mode;

    public PageFetchHandler(LikesPageRepository repository, int page, int mode) {
        this.repository = repository;
        this.page = page;
        this.mode = mode;
    }

    @Override
    public void accept(Object error) {
        final LikesPageRepository repo = this.repository;
        repo.cacheManager.cancelTask(page);
    }

    // mode==0: QuerySnapshot → PageResult
    // mode==1: PageResult → single of that result, loading the page when it is empty
    @Override
    public Object apply(Object input) {
        return switch (mode) {
            case 0 -> {
                final QuerySnapshot snapshot = (QuerySnapshot) input;
                final LikesPageRepository repo = this.repository;
                final List<DocumentSnapshot> docs = snapshot.getDocuments();

                if (docs.isEmpty()) {
                    // cancelTask is called on the empty path as well as at the end of the normal
                    // path.
                    repo.cacheManager.cancelTask(page);
                    yield LikesPageRepository.EMPTY_RESULT;
                }

                // The last document's likes_on becomes the cursor for the next page; if that field
                // is missing, the page gets no cursor.
                Object lastKey = docs.get(docs.size() - 1).get("likes_on");
                if (lastKey != null) {
                    repo.cursorByPage.put(page, lastKey);

                    // Serialize to structured format for persistence.
                    final String serialized;
                    if (lastKey instanceof Timestamp) {
                        final Timestamp ts = (Timestamp) lastKey;
                        // Example: a timestamp of 12 seconds and 5 nanoseconds serializes as
                        // "12:5", the form parseCursor reads back.
                        serialized = ts.getSeconds() + ":" + ts.getNanoseconds();
                    } else if (lastKey instanceof Long) {
                        serialized = "l:" + lastKey;
                    } else if (lastKey instanceof String) {
                        serialized = "s:" + lastKey;
                    } else {
                        // Cursors of any other type stay in cursorByPage in memory but are never
                        // persisted.
                        serialized = null;
                    }
                    if (serialized != null) {
                        repo.serializedCursors.put(page, serialized);
                        // Batch: schedule one disk write if not already pending.
                        if (repo.writeScheduled.compareAndSet(false, true)) {
                            // flushCursors resets writeScheduled before it starts writing, so a
                            // cursor added after that point schedules another flush.
                            repo.cacheManager.executor.execute(repo::flushCursors);
                        }
                    }
                }

                ArrayList transform = repo.cacheManager.processSnapshots(docs);
                // A full page of 30 documents means more may follow; fewer marks the list as
                // complete.
                boolean hasMore = docs.size() == 30;
                LikesCacheManager cm = repo.cacheManager;
                int size2 = cm.listSize.addAndGet(docs.size());
                cm.listSize.set(Math.max(cm.listSize.get(), size2));
                if (!hasMore) {
                    cm.complete.set(true);
                }
                cm.cancelTask(page);
                yield new PageResult(transform, hasMore);
            }
            default -> {
                final PageResult result = (PageResult) input;
                final LikesPageRepository repo = this.repository;

                if (!result.items.isEmpty()) {
                    yield Single.just(result);
                }
                // Dividing by 30 turns page into a page index, so 65 gives index 2.
                final int index = page / 30;
                final LikesCacheManager cm = repo.cacheManager;
                CompletableSubject task = CompletableSubject.create();
                // putIfAbsent lets only one caller start the load for an index; any later caller
                // gets the subject that is already there.
                CompletableSubject task2 = (CompletableSubject) cm.pendingTasks.putIfAbsent(index, task);
                if (task2 != null) {
                    DispatchTask dispatchTask = new DispatchTask(page, 10, repo);
                    Single subscribeFor = Single.defer(dispatchTask);
                    // A caller that joins an existing load waits until that subject completes,
                    // then subscribes to the deferred DispatchTask.
                    yield subscribeFor.delaySubscription(task2);
                } else {
                    // Page index n reads after the cursor stored for index n - 1; index 0 has no
                    // cursor and starts from the top.
                    final Object lastKey = ((index > 0)) ?
                            repo.cursorByPage.get(index - 1) : null;
                    if (index > 0) {
                        // Without a cursor for the previous page this page cannot be located, so
                        // its task is cancelled and an empty result is returned.
                        if (lastKey == null) {
                            repo.cacheManager.cancelTask(index);
                            yield Single.just(LikesPageRepository.EMPTY_RESULT);
                        }
                    }
                    yield repo.fetchPage(index, lastKey);
                }
            }
        };
    }
}
