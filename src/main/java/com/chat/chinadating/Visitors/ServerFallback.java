/*
 * Follows the cache probe. A list other than the emptyVisits sentinel is passed on unchanged as
 * Single.just. When the sentinel arrives and a reference time is known, it builds a query for
 * visits after that time. The query runs with Source.SERVER, and the snapshot is mapped through
 * InitialCacheLoader. Errors become an empty list, and the work is subscribed on the io scheduler.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.Timestamp;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.firebase.firestore.Source;

import app.listeners.FactoryHolder;

public final class ServerFallback implements Function {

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
    private static Single invoke(VisitorsRepository repository, boolean refresh,
                              Object input) {
        java.util.List result = (java.util.List) input;

        // This is an identity check, so only the exact sentinel object triggers the server query.
        // Any other empty list passes straight through.
        if (result == VisitorsRepository.emptyVisits) {
            // A refresh measures from lastKey; otherwise it measures from the newest cached visit
            // time.
            Timestamp lastKnown =
                    refresh
                            ? (Timestamp) repository.lastKey.get()
                            : repository.cache.latestVisitTime;

            if (lastKnown != null) {
                /* Server-source fetch */
                Single qrResult =
                        com.bumptech.glide.d_2.l(repository.cache
                                .buildQuery(null, lastKnown, null), Source.SERVER);

                /* Map the snapshot to visit items */
                Single processed =
                        qrResult.map(new InitialCacheLoader(repository));

                // Failures never reach the subscriber; they end in an empty list instead.
                return processed.onErrorReturn(t -> java.util.Collections.emptyList())
                        .subscribeOn(Schedulers.io());
            }
            // With no reference time, the sentinel is swapped for a plain empty list, so later
            // stages do not see it again.
            result = java.util.Collections.emptyList();
        }

        return Single.just(result);
    }
}
