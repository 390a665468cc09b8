/*
 * Serves as the Rx Function and Consumer for loading one page. Kind 0 turns a Firestore snapshot
 * into a PageResult, storing the last post_date as that page's cursor and queuing it for
 * persistence. Kind 1 wraps the value in an Observable. Other kinds decide whether a page read
 * from cache is enough or a fetch is needed, and share one pending task per block through
 * pendingTasks. accept handles errors by releasing the page's pending task, and fetchPage chains
 * kinds 0 and 1.
 */
package com.chat.chinadating.Posts;

import app.listeners.DispatchTask;
import app.tasks.ActionRunnable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import io.reactivex.rxjava3.core.Observable;

import paging.PageResult;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import app.posts.PostsQuery;

public final class PageResultHandler implements Function, Consumer {

    public final int kind;
    public final UserPostsRepository repository;
    public final int page;

    public PageResultHandler(UserPostsRepository repository, int page, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.page = page;
    }

    @Override
    public void accept(Object o) {
        Throwable throwable = (Throwable) o;
        // The throwable is not used; the handler only cancels this page's pending task so a later
        // request can schedule a new fetch.
        repository.cache.cancelTask(page);
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 0:
                PageResult result;
                QuerySnapshot snapshot = (QuerySnapshot) o;
                UserPostsRepository repo = repository;
                int pageIndex = page;
                List<DocumentSnapshot> docs = snapshot.getDocuments();
                if (docs.isEmpty()) {
                    // An empty snapshot cancels the pending task and returns the shared EMPTY_PAGE
                    // with hasMore false; the exhausted flag is not set on this path.
                    repo.cache.cancelTask(pageIndex);
                    result = UserPostsRepository.EMPTY_PAGE;
                } else {
                    DocumentSnapshot last = docs.get(docs.size() - 1);
                    // The last document's post_date becomes the cursor for the next page, stored
                    // under this page's index.
                    Object cursor = last.get("post_date");
                    if (cursor != null) {
                        repo.pageCursors.put(pageIndex, cursor);
                        // Clave persistible del cursor: "segundos:nanos", "l:<long>" o "s:<texto>".
                        String key = null;
                        // A Timestamp of 12 seconds and 5 nanos gives "12:5", and a Long 42 gives
                        // "l:42". Cursors of any other type get no key, so they stay in memory
                        // only.
                        if (cursor instanceof Timestamp) {
                            Timestamp ts = (Timestamp) cursor;
                            key = ts.getSeconds() + ":" + ts.getNanoseconds();
                        } else if (cursor instanceof Long) {
                            long ms = (Long) cursor;
                            key = "l:" + ms;
                        } else if (cursor instanceof String) {
                            key = "s:" + (String) cursor;
                        }
                        if (key != null) {
                            repo.pendingCursors.put(pageIndex, key);
                            // compareAndSet queues the save task only when dirty was false.
                            // saveCursors clears the flag first, so cursors added during a save
                            // queue another run.
                            if (repo.dirty.compareAndSet(false, true)) {
                                repo.cache.executor.execute(new ActionRunnable(repo, 15));
                            }
                        }
                    }
                    List<PostsQuery> list = repo.cache.fromSnapshots(docs);
                    // A full page of 30 documents means more may follow. With 29 documents hasMore
                    // is false, and exhausted is set below.
                    boolean hasMore = docs.size() == 30;
                    UserPostsCacheManager cm = repo.cache;
                    // The list size is read under the read lock. postCount never shrinks here,
                    // because it takes the larger of its current value and that size.
                    cm.readLock.lock();
                    int length;
                    try {
                        length = cm.posts.size();
                    } finally {
                        cm.readLock.unlock();
                    }
                    cm.postCount.set(Math.max(cm.postCount.get(), length));
                    if (!hasMore) {
                        cm.exhausted.set(true);
                    }
                    // The block's pending task is released once the page has been processed.
                    repo.cache.cancelTask(pageIndex);
                    result = new PageResult(list, hasMore);
                }
                return result;
            case 1: // fetchPage: the page just fetched is the answer
                return Observable.just(o);
            default:
                Observable source;
                // The value arrives as the PageResult already read from the cache.
                PageResult fetched = (PageResult) o;
                UserPostsRepository repo2 = repository;
                // A non-empty cached page is returned as is, with no network call.
                if (!fetched.items.isEmpty()) {
                    source = Observable.just(fetched);
                } else {
                    // The page number divided by 30 gives the block; page 65 gives block 2.
                    int blockIndex = page / 30;
                    UserPostsCacheManager cm2 = repo2.cache;
                    CompletableSubject newBlock = CompletableSubject.create();
                    // putIfAbsent lets only the first caller for a block start a fetch. Later
                    // callers wait for the existing subject to complete, then defer to a
                    // DispatchTask for this page.
                    CompletableSubject scheduledTask = cm2.pendingTasks.putIfAbsent(blockIndex, newBlock);
                    if (scheduledTask != null) {
                        UserPostsRepository finalRepository2 = repo2;
                        int finalPage2 = page;
                        source = scheduledTask.andThen(Observable.defer(new DispatchTask(finalPage2, 15, finalRepository2)));
                    } else {
                        Object after = null;
                        // Block 0 is fetched from the start with no cursor. Later blocks need the
                        // previous block's cursor, and if it is missing the reservation is
                        // cancelled and EMPTY_PAGE is returned.
                        if (blockIndex > 0) {
                            after = repo2.pageCursors.get(blockIndex - 1);
                            if (after == null) {
                                cm2.cancelTask(blockIndex);
                                return Observable.just(UserPostsRepository.EMPTY_PAGE);
                            }
                        }
                        Object finalAfter2 = after;
                        // The subject just reserved is released later by cancelTask, from kind 0
                        // or from accept.
                        source = repo2.fetchPage(blockIndex, finalAfter2);
                    }
                }
                return source;
        }
    }
}
