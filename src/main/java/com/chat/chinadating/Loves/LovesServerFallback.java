/*
 * Decides, after a cache read, whether likes must come from the server, and always returns a
 * Single, so it fits a flatMap. A list other than the EMPTY_LIST sentinel is passed through
 * unchanged. For the sentinel it queries the server from a start time, maps the snapshot with
 * LovesSnapshotLoader and turns any error into an empty list. With no start time it emits an empty
 * list.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

public final class LovesServerFallback implements Function {

    public final LovesRepository repository;
    public final boolean useSavedCursor;

    public LovesServerFallback(LovesRepository repository, boolean useSavedCursor) {
        this.repository = repository;
        this.useSavedCursor = useSavedCursor;
    }

    @Override
    public final Object apply(Object obj) {
        LovesRepository repo = this.repository;
        boolean hasCursor = this.useSavedCursor;
        List list = (List) obj;

        if (list != LovesRepository.EMPTY_LIST) {
            repo.getClass();
        } else {
            // nothing usable in the local cache: query the server from the cursor
            Timestamp cursor = hasCursor ? repo.lastCursor.get() : repo.cacheManager.newestLikesOn;
            if (cursor != null) {
                Single serverQuery = com.bumptech.glide.d_2.l(
                        repo.cacheManager.buildQuery(
                                null,
                                cursor,
                                null
                        ),
                        Source.SERVER
                );
                Single loaded = serverQuery.map(new LovesSnapshotLoader(repo));
                return loaded.onErrorReturn(t -> Collections.emptyList()).subscribeOn(Schedulers.io());
            }
            list = Collections.emptyList();
        }

        return Single.just(list);
    }
}
