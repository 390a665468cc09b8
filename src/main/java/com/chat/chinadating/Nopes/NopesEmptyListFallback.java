/*
 * Second stage after the cache lookup. A real list is wrapped unchanged in a Single, while the
 * EMPTY_LIST sentinel starts a server-only query from a cursor. useSessionCursor chooses whether
 * the cursor comes from repository.currentUser or from the cache's latest timestamp. With no
 * cursor the result is an ordinary empty list, not the sentinel, so nothing downstream mistakes it
 * for a fetch request.
 */
package com.chat.chinadating.Nopes;

import com.google.firebase.Timestamp;

import app.screens.GenericCallbackAdapter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.Source;

import io.reactivex.rxjava3.functions.Function;

import items.NopeItem;

import io.reactivex.rxjava3.core.Single;


import java.util.Collections;
import java.util.List;

// Passes a cached list through; for EMPTY_LIST it queries the server for nopes newer than the cursor.
public final class NopesEmptyListFallback implements Function {
    public final NopesRepository repository;
    public final boolean useSessionCursor;

    public NopesEmptyListFallback(NopesRepository repository, boolean useSessionCursor) {
        this.repository = repository;
        this.useSessionCursor = useSessionCursor;
    }


    @Override
    public final Object apply(Object x) {
        NopesRepository repository = this.repository;
        boolean useSessionCursor = this.useSessionCursor;
        List<NopeItem> list = (List<NopeItem>) x;
        // This is an identity check, not an emptiness test, so an empty list that isn't the
        // sentinel passes through as is.
        if (list != NopesRepository.EMPTY_LIST) {
            return Single.just(list);
        } else {
            Timestamp cursor;
            if (useSessionCursor) {
                cursor = (Timestamp) repository.currentUser.get();
            } else {
                cursor = repository.cache.latestTimestamp;
            }

            if (cursor == null) {
                list = Collections.emptyList();
            } else {
                // Source.SERVER skips Firestore's local cache. buildQuery gets no page size here,
                // only the cursor in its second slot. Results are mapped through CacheLoader,
                // errors are turned into a value by the adapter, and the work runs on the io
                // scheduler.
                Single query = com.bumptech.glide.d_2.l(repository.cache.buildQuery(null, cursor, null), Source.SERVER);
                CacheLoader cacheLoader = new CacheLoader(repository);
                Single mapped = query.map(cacheLoader);
                GenericCallbackAdapter consumer = new GenericCallbackAdapter(5);
                return mapped.onErrorReturn(consumer).subscribeOn(Schedulers.io());
            }
            return Single.just(list);
        }
    }
}
