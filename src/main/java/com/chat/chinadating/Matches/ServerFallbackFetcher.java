package com.chat.chinadating.Matches;

import K3.r_2;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import app.screens.GenericCallbackAdapter;

public final class ServerFallbackFetcher implements p5.c_2 {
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
            r_2 from = fromCache ? pager.lastCursor.get()
                    : pager.cache.latestTimestamp;
            if (from != null) {
                v5.b_2 query = com.bumptech.glide.d_2.l(pager.cache.buildQuery(null, from, null), Source.SERVER);
                MatchesWarmUp mapper = new MatchesWarmUp(pager);
                v5.h mapped = new v5.h(query, mapper, 1);
                GenericCallbackAdapter adapter = new GenericCallbackAdapter(0);
                return new v5.h(mapped, adapter, 2).d(A5.e_2.a);
            }
            cached = Collections.emptyList();
        }
        return m5.h.a(cached);
    }
}
