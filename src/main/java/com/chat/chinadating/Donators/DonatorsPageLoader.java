/*
 * Loads one page of donators, 30 per page, when the cached page comes back empty, and makes
 * concurrent requests for the same page share one query. memoryIndex holds a CompletableSubject
 * for each page in flight. The loader that inserts it runs the query, and the others delay a retry
 * until that subject completes. As a consumer, it completes and removes the subject on error, so
 * waiters are not left blocked.
 */
package com.chat.chinadating.Donators;

import app.listeners.DispatchTask;

import com.google.firebase.firestore.Source;

import paging.PageResult;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import util.ResultCollector;

public final class DonatorsPageLoader implements Consumer, Function {
    public final DonatorsRepository owner;
    public final int offset;

    public DonatorsPageLoader(DonatorsRepository owner, int offset) {
        this.owner = owner;
        this.offset = offset;
    }

    @Override
    public void accept(Object value) {
        CompletableSubject cancelableTask = (CompletableSubject) owner.cache.memoryIndex.remove(Integer.valueOf(offset));
        if (cancelableTask != null) {
            cancelableTask.onComplete();
        }
    }

    @Override
    public Object apply(Object input) {
        PageResult result = (PageResult) input;
        if (!result.items.isEmpty()) {
            return Single.just(result);
        } else {
            // Example: offset 60 is page 2, and the query asks for the first 90 documents, of
            // which PageMapper keeps those from 60 on.
            int page = (offset / 30);
            DonatorsCacheManager cache = owner.cache;
            CompletableSubject cancelableTask = CompletableSubject.create();

            // Only one query per page runs; later callers wait for it and then retry.
            CompletableSubject existing = (CompletableSubject) cache.memoryIndex.putIfAbsent(page, cancelableTask);
            if (existing != null) {
                DispatchTask dispatchTask = new DispatchTask(offset, 7, owner);
                Single deferred = Single.defer(dispatchTask);
                Single chatSource = deferred.delaySubscription(existing);
                return chatSource;
            } else {
                int start    = offset;
                int end      = start + 30;
                final Single raw  = com.bumptech.glide.d_2.l(cache.buildQuery(end, null), Source.DEFAULT);
                PageMapper mapper        = new PageMapper(owner, start, end, page);
                Single mapped = raw.map(mapper);
                // This instance is given the page as its offset, so its accept removes the same
                // key that putIfAbsent used.
                DonatorsPageLoader errorCleaner = new DonatorsPageLoader(owner, page);
                Single wrapped = mapped.doOnError(errorCleaner);

                ResultCollector collector = new ResultCollector(7);
                Single bosToList = wrapped.onErrorReturn(collector);
                return bosToList.subscribeOn(Schedulers.io());
            }
        }
    }
}
