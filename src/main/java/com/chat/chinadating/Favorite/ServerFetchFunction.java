/*
 * Follows CachedFavoritesCallable in a chain. A list that is the EMPTY_LIST sentinel triggers a
 * server query from the chosen cursor, mapped by FavoritesLoadTask, while any other list is passed
 * through unchanged.
 */
package com.chat.chinadating.Favorite;


import com.bumptech.glide.d_2;

import io.reactivex.rxjava3.functions.Function;
import com.google.firebase.firestore.Source;

import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.Timestamp;



// When no cached favorites were found, fetches the favorites after the chosen
// cursor from the server.
public final class ServerFetchFunction implements Function {

    public final FavoritesStore repository;
    public final boolean fromLocalCursor;

    public ServerFetchFunction(FavoritesStore repository, boolean fromLocalCursor) {
        this.repository = repository;
        this.fromLocalCursor = fromLocalCursor;
    }

    @Override
    public final Object apply(Object obj) {
        FavoritesStore repo = this.repository;
        boolean fromLocalTs = this.fromLocalCursor;
        List pageResult = (List) obj;
        // The check is by identity, so an empty list that is not the sentinel skips the query.
        if (pageResult == FavoritesStore.EMPTY_LIST) {
            // Query server for updates since the cursor
            Timestamp ts = fromLocalTs
                ? (Timestamp) repo.newestTimestamp.get()
                : repo.cache.latestTimestamp;
            // The cursor is the store's newestTimestamp when fromLocalCursor is set, else the
            // cache's latestTimestamp; with no cursor the result is an empty list.
            if (ts != null) {
                // Source.SERVER makes Firestore skip its local cache; errors become an empty list.
                Single source = d_2.l(repo.cache.buildQuery(null, ts, null), Source.SERVER);
                Single mapped = source.map(new FavoritesLoadTask(repo));
                return mapped.onErrorReturn(error -> Collections.emptyList())
                    .subscribeOn(Schedulers.io());
            }
            pageResult = Collections.emptyList();
        }
        return Single.just(pageResult);
    }
}
