/*
 * Decides what a cached-likes result becomes as an Rx Single. Any list other than the sentinel
 * passes straight through. Otherwise a server read is built from a cursor and mapped by
 * LikesLoadTask. onLongPress picks that cursor: the repository's last tracked cursor when true,
 * the cache's newest timestamp when false.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.Timestamp;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class EmptyListFallback implements Function {

    public final LikesPageRepository repository;
    public final boolean onLongPress;

    public EmptyListFallback(LikesPageRepository repository, boolean onLongPress) {
        this.repository = repository;
        this.onLongPress = onLongPress;
    }

    @Override
    public Object apply(Object input) {
        final List cached = (List) input;
        final LikesPageRepository repo = this.repository;
        final boolean onLongPress = this.onLongPress;
        // This is an identity check, not isEmpty, so any list that is not the EMPTY_LIST instance
        // is returned as is, even an empty one.
        final boolean onClickLongPress = (cached != LikesPageRepository.EMPTY_LIST);
        if (onClickLongPress) return Single.just(cached);

        final Timestamp cursor =
                (onLongPress) ? repo.lastCursor.get()
                        : repo.cacheManager.latestTimestamp;
        // With no cursor to query from, the result is an empty list and no read is made.
        if (cursor == null) return Single.just(Collections.emptyList());

        // Server read for the cursor, mapped through LikesLoadTask.
        Single serverRead = com.bumptech.glide.d_2.l(
                repo.cacheManager.buildQuery(null, cursor, null), Source.SERVER);
        Single mapped = serverRead.map(new LikesLoadTask(repo));
        // A failed server read becomes an empty list, so subscribers never receive an error; the
        // read runs on the IO scheduler.
        return mapped.onErrorReturn(error -> Collections.emptyList()).subscribeOn(Schedulers.io());
    }
}
