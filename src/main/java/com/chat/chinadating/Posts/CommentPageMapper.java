/*
 * Performs three mapping roles in a comments paging pipeline, chosen by argumentType. With 0, it
 * turns a Firestore page of up to 30 documents into a PageResult, recording the last document's
 * comment_date as the page cursor, scheduling cursor persistence, raising the known count, and
 * marking the cache complete on a short page. With 1, it wraps a fetched page in an Observable.
 * Any other value serves a non-empty cached page, joins a load already running for the same page,
 * or starts a new fetch from the previous page's cursor. As a Consumer, accept handles errors by
 * cancelling the pending task for pageIndex.
 */
package com.chat.chinadating.Posts;

import app.listeners.DispatchTask;
import app.tasks.ActionRunnable;

import io.reactivex.rxjava3.subjects.CompletableSubject;
import paging.PageResult;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class CommentPageMapper implements Function, Consumer {
    public final CommentsRepository repository;
    public final int pageIndex;
    public final int argumentType;

    public CommentPageMapper(CommentsRepository repository, int pageIndex, int argumentType) {
        this.argumentType = argumentType;
        this.repository = repository;
        this.pageIndex = pageIndex;
    }

    @Override
    public void accept(Object throwable) {
        Throwable t = (Throwable) throwable;
        // The throwable is not inspected; the only effect is cancelling the pending task entry for
        // pageIndex.
        repository.cache.cancelTask(pageIndex);
    }

    @Override
    public Object apply(Object data) {
        switch (argumentType) {
            case 0: {
                QuerySnapshot snapshot = (QuerySnapshot) data;
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                CommentsCacheManager cache = repository.cache;

                if (documents.isEmpty()) {
                    // Returns a page with hasMore false without touching the cursors, the count or
                    // the complete flag.
                    cache.cancelTask(pageIndex);
                    return CommentsRepository.EMPTY_PAGE;
                }

                DocumentSnapshot lastDoc = documents.get(documents.size() - 1);
                // The next page's query starts after this value, because fetchPage for slot N uses
                // cursors.get(N - 1).
                Object cursor = lastDoc.get("comment_date");

                String serializedCursor = null;
                if (cursor != null) {
                    repository.cursors.put(pageIndex, cursor);

                    if (cursor instanceof Timestamp) {
                        Timestamp ts = (Timestamp) cursor;
                        // The formats match parseCursor: a Timestamp of 12 seconds and 500 nanos
                        // becomes "12:500", a Long 42 becomes "l:42", and a String abc becomes
                        // "s:abc". Other types are kept only in memory.
                        serializedCursor = "" + ts.getSeconds() + ":" + ts.getNanoseconds();
                    } else if (cursor instanceof Long) {
                        serializedCursor = "l:" + ((Long) cursor).toString();
                    } else if (cursor instanceof String) {
                        serializedCursor = "s:" + ((String) cursor);
                    }

                    if (serializedCursor != null) {
                        repository.cursorKeys.put(pageIndex, serializedCursor);
                        // Only one persistence task is queued until persistCursors clears the flag
                        // again.
                        if (repository.persistScheduled.compareAndSet(false, true)) {
                            cache.executor.execute(new ActionRunnable(repository, 13));
                        }
                    }
                }

                ArrayList items = cache.fromSnapshots(documents);
                // A full page of 30 means more may follow. When the last page is exactly full, one
                // more fetch is needed, and it returns empty.
                boolean hasMore = documents.size() == 30;

                int docCount = documents.size();
                AtomicInteger commentCountAi = cache.totalCount;
                int currentCount = commentCountAi.get();
                // The count is only ever raised: a current count of 45 and a page of 30 documents
                // leaves it at 45.
                int newCount = Math.max(currentCount, docCount);
                commentCountAi.set(newCount);

                if (!hasMore) {
                    cache.complete.set(true);
                }

                cache.cancelTask(pageIndex);

                int size = documents.size();

                return new PageResult(items, hasMore);
            }
            case 1: // fetchPage: the page just fetched is the answer
                return Observable.just(data);
            default: {
                PageResult result = (PageResult) data;
                Observable page;
                if (!result.items.isEmpty()) {
                    page = Observable.just(result);
                } else {
                    // Here pageIndex is an item position, so position 65 maps to page slot 2.
                    int slot = pageIndex / 30;
                    CommentsCacheManager cache = repository.cache;
                    CompletableSubject newTask = CompletableSubject.create();
                    // putIfAbsent claims the slot atomically, so only the first caller fetches it.
                    CompletableSubject existingTask = (CompletableSubject) cache.pendingTasks.putIfAbsent(slot, newTask);

                    if (existingTask != null) {
                        // Another load of this page is running; wait for it
                        DispatchTask dispatch = new DispatchTask(pageIndex, 14, repository);
                        Observable taskSource = Observable.defer(dispatch);
                        // Subscribes to the deferred dispatch source only after the running task
                        // completes.
                        page = existingTask.andThen(taskSource);
                    } else {
                        Object cursor;
                        if (slot > 0) {
                            // A later page needs the previous page's cursor. If that cursor is
                            // missing, for example after a deletion invalidated it, the claim is
                            // released and an empty page is returned.
                            cursor = repository.cursors.get(slot - 1);
                            if (cursor == null) {
                                cache.cancelTask(slot);
                                return Observable.just(CommentsRepository.EMPTY_PAGE);
                            }
                        } else {
                            cursor = null;
                        }
                        page = repository.fetchPage(slot, cursor);
                    }
                }
                return page;
            }
        }
    }
}
