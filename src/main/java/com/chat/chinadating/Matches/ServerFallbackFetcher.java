/*
 * Falls back to a server query when the cache read produced nothing. Only the exact
 * MatchesPager.EMPTY_LIST instance triggers it, and any other list, even an empty one, is returned
 * as is. The query starts from the pager's last cursor when fromCache is set, otherwise from the
 * cache's latest timestamp, and its snapshot is mapped through MatchesWarmUp. Without a timestamp,
 * an empty list is returned.
 */
package com.chat.chinadating.Matches;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import app.screens.GenericCallbackAdapter;
import io.reactivex.rxjava3.core.Single;

public final class ServerFallbackFetcher implements Function {
    public final MatchesPager pager;
    public final boolean fromCache;

    public ServerFallbackFetcher(MatchesPager pager, boolean fromCache) {
        this.pager = pager;
        this.fromCache = fromCache;
    }

    @Override
    public final Object apply(Object o) {
        MatchesPager pager = this.pager;
        boolean fromCache = this.fromCache;
        List cached = (List) o;
        if (cached == MatchesPager.EMPTY_LIST) {
            Timestamp from = fromCache ? pager.lastCursor.get()
                    : pager.cache.latestTimestamp;
            if (from != null) {
                // Source.SERVER bypasses the local Firestore cache, and errors are replaced by
                // GenericCallbackAdapter's value.
                Single query = com.bumptech.glide.d_2.l(pager.cache.buildQuery(null, from, null), Source.SERVER);
                MatchesWarmUp mapper = new MatchesWarmUp(pager);
                Single mapped = query.map(mapper);
                GenericCallbackAdapter adapter = new GenericCallbackAdapter(0);
                return mapped.onErrorReturn(adapter).subscribeOn(Schedulers.io());
            }
            cached = Collections.emptyList();
        }
        return Single.just(cached);
    }
}
