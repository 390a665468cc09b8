/*
 * Pages through nopes from Firestore, 30 documents per page. With kind 0 it maps a query snapshot.
 * It stores the last document's user_noped value as the cursor for the next page, queues a string
 * form of it for saving, adds the documents to the cache, queues a background fetch for users
 * lacking a name or thumbnail, and returns a PageResult. With kind 1 it retries an empty result by
 * loading the page, or waits on a load already claimed in cache.pendingTasks. As a Consumer it
 * calls cancelTask for the page when an error occurs.
 */
package com.chat.chinadating.Nopes;

import app.listeners.DispatchTask;

import com.google.firebase.Timestamp;

import app.tasks.ActionRunnable;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import items.NopeItem;

import paging.PageResult;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.CompletableSubject;



import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Kind 0 turns a page query into a PageResult; kind 1 loads the page when a result came back empty.
// As a consumer it releases the page after an error.
public final class NopesPageTask implements Function, Consumer {
    public final NopesRepository repository;
    public final int page;
    public final int kind;

    public NopesPageTask(NopesRepository repository, int page, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.page = page;
    }


    @Override
    public void accept(Object throwable) {
        // loadPage registers this with doOnError, so it runs before onErrorReturn replaces the
        // error with a value.
        repository.cache.cancelTask(page);
    }


    @Override
    public Object apply(Object x) {
        NopesRepository repository1 = this.repository;

        if (kind != 0) {
            PageResult result = (PageResult) x;
            if (!result.items.isEmpty()) {
                return Single.just(result);
            }
            // For kind 1 the page field is divided by 30 to get the page index; for example, 65
            // gives 2.
            int pageIndex = page / 30;
            NopesCacheManager cache = repository1.cache;
            CompletableSubject signal = CompletableSubject.create();
            // putIfAbsent lets only one caller claim the page index. The winner's new subject
            // becomes the signal that later callers wait on.
            CompletableSubject pending = (CompletableSubject) cache.pendingTasks.putIfAbsent(pageIndex, signal);
            if (pending != null) {
                // a load for this page is already running; wait for it
                DispatchTask retry = new DispatchTask(page, 13, repository1);
                Single deferred = Single.defer(retry);
                // Subscribing to the retry is held back until the claiming load's subject
                // completes.
                return deferred.delaySubscription(pending);
            }
            Object cursor = null;
            // Page 0 needs no cursor. A later page needs the previous page's last user_noped
            // value; without it, cancelTask is called and EMPTY_PAGE is returned.
            if (pageIndex > 0) {
                cursor = repository1.pageCursors.get(pageIndex - 1);
                if (cursor == null) {
                    cache.cancelTask(pageIndex);
                    return Single.just(NopesRepository.EMPTY_PAGE);
                }
            }
            return repository1.loadPage(pageIndex, cursor);
        }

        QuerySnapshot t = (QuerySnapshot) x;
        List<DocumentSnapshot> docs = t.getDocuments();
        if (docs.isEmpty()) {
            repository1.cache.cancelTask(page);
            return NopesRepository.EMPTY_PAGE;
        }

        int last = docs.size() - 1;
        // The last document's user_noped value becomes the start cursor for page+1, matching the
        // lookup of pageIndex - 1 above.
        Object ts = docs.get(last).get("user_noped");
        if (ts != null) {
            repository1.pageCursors.put(page, ts);
            // The key forms match parseCursor. For example, a Timestamp of 12 s and 5 ns gives
            // "12:5". Values of other types get no key, so they stay in pageCursors but are never
            // saved.
            String key = null;
            if (ts instanceof Timestamp) {
                Timestamp timestamp = (Timestamp) ts;
                StringBuilder append = new StringBuilder().append(timestamp.getSeconds());
                key = append.append(":").append(timestamp.getNanoseconds()).toString();
            } else if (ts instanceof Long) {
                key = "l:" + ts;
            } else if (ts instanceof String) {
                key = "s:" + ts;
            }

            if (key != null) {
                repository1.pendingCursors.put(page, key);
                // compareAndSet queues at most one save task while the flag is set; saveCursors
                // clears it at its start. Later cursors only join pendingCursors.
                if (repository1.cursorSaveScheduled.compareAndSet(false, true)) {
                    repository1.cache.executor.execute(new ActionRunnable(repository1, 12));
                }
            }
        }

        ArrayList<NopeItem> items = repository1.cache.addSnapshots(docs);

        HashSet<String> missing = repository1.missingUserIds(items);


        // Skipped once the executor is shut down, because submit would then be rejected.
        if (!missing.isEmpty() && !repository1.cache.executor.isShutdown()) {
            CacheOperationTask bgTask = new CacheOperationTask(repository1, missing, 2);
            repository1.cache.executor.submit(bgTask);
        }

        // A full page of 30 means more may follow. A shorter page ends paging; for example, 12
        // documents give hasMore false and set loading.
        boolean hasMore = docs.size() == 30;
        int added = repository1.cache.size.addAndGet(docs.size());
        repository1.cache.size.set(Math.max(repository1.cache.size.get(), added));
        if (!hasMore) {
            repository1.cache.loading.set(true);
        }

        repository1.cache.cancelTask(page);
        docs.size();
        return new PageResult(items, hasMore);
    }
}
