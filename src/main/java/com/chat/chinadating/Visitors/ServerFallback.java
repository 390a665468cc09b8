package com.chat.chinadating.Visitors;

import K3.r_2;

import com.google.firebase.firestore.Source;

import app.listeners.FactoryHolder;

public final class ServerFallback implements p5.c_2 {

    public final VisitorsRepository repository;
    public final boolean            refresh;

    public ServerFallback(VisitorsRepository repository, boolean refresh) {
        this.repository = repository;
        this.refresh    = refresh;
    }

    @Override
    public final Object apply(Object value) {
        return invoke(repository, refresh, (java.util.List) value);
    }

    /**
     * Queries the server for visits newer than the last known visit time
     * if the cache probe returned the empty sentinel.
     */
    private static m5.h invoke(VisitorsRepository repository, boolean refresh,
                              Object input) {
        java.util.List result = (java.util.List) input;

        if (result == VisitorsRepository.emptyVisits) {
            r_2 lastKnown =
                    refresh
                            ? (r_2) repository.lastKey.get()
                            : repository.cache.latestVisitTime;

            if (lastKnown != null) {
                /* Server-source fetch */
                v5.b_2 qrResult =
                        com.bumptech.glide.d_2.l(repository.cache
                                .buildQuery(null, lastKnown, null), Source.SERVER);

                /* Map the snapshot to visit items */
                v5.h processed =
                        new v5.h(qrResult, new InitialCacheLoader(repository), 1);

                return new v5.h(processed, new FactoryHolder(19), 2)
                        .d(A5.e_2.a);
            }
            result = java.util.Collections.emptyList();
        }

        return m5.h.a(result);
    }
}
