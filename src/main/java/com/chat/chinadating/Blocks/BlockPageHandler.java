/*
 * Loads blocks from Firestore when the result passed in is empty, running at most one query per
 * page index at a time. Each query registers a CompletableSubject in cache.pending under its
 * index, and later requests for that index wait on it. The mapper or the error consumer removes
 * and completes the subject when the query ends.
 */
package com.chat.chinadating.Blocks;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import app.listeners.DispatchTask;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import io.reactivex.rxjava3.core.Single;
import paging.PageResult;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Consumer;

public final class BlockPageHandler implements Consumer, Function {

    public final BlocksRepository repository;
    /**
     * An item offset in apply; in the instance built as the error consumer it holds the page index
     * instead.
     */
    public final int page;

    public BlockPageHandler(BlocksRepository repository, int page) {
        this.repository = repository;
        this.page = page;
    }

    @Override
    public void accept(Object error) {
        BlocksCacheManager cache = repository.cache;
        int idx = page;
        CompletableSubject task = (CompletableSubject) cache.pending.remove(Integer.valueOf(idx));
        if (task != null) {
            task.onComplete();
        }
    }

    @Override
    public Object apply(Object result) {
        PageResult pageResult = (PageResult) result;
        BlocksRepository repository = this.repository;
        repository.getClass();

        if (!pageResult.items.isEmpty()) {
            return Single.just(pageResult);
        } else {
            int page = this.page;
            // Offsets in the same span of 30 share one index, so they share one pending query. For
            // example, 30 and 45 both give 1.
            int pageIndex = page / 30;
            BlocksCacheManager cache = repository.cache;
            cache.getClass();

            CompletableSubject newTask = CompletableSubject.create();
            CompletableSubject existingTask =
                    (CompletableSubject) cache.pending.putIfAbsent(pageIndex, newTask);

            // A request for this page is already running: wait for it instead of querying again
            if (existingTask != null) {
                // delaySubscription holds off the DispatchTask until the running query completes
                // the subject, whether that query succeeded or failed.
                return Single.defer(
                                new DispatchTask(
                                        page,
                                        6,
                                        repository
                                )).delaySubscription(
                        existingTask
                );
            } else {
                // The query reads from the start, so it must cover the skipped items plus a page
                // of 30. Offset 60 gives a limit of 90, and the mapper drops the first 60.
                int limit = page + 30;

                Query query = cache.firestore
                        .collection("users")
                        .document(cache.userId)
                        .collection("block")
                        .limit(limit);

                Single source = com.bumptech.glide.d_2.l(query, Source.DEFAULT);

                // On failure the pending subject is completed first, and then the error becomes
                // EMPTY_RESULT, so subscribers never see the error.
                return source.map(
                                        new BlockPageMapper(
                                                repository,
                                                page,
                                                limit,
                                                pageIndex
                                        )
                                ).doOnError(
                                new BlockPageHandler(repository, pageIndex)
                        ).onErrorReturn(
                        error -> BlocksRepository.EMPTY_RESULT
                ).subscribeOn(Schedulers.io());
            }
        }
    }
}
