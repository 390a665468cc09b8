/*
 * Serves the repository as an RxJava action and as functions, chosen by kind. As an action it
 * waits for the cache's startup read and then marks the repository ready. Kind 1 passes a cached
 * result through, or builds a server query from the cache's top time when it gets the EMPTY_LIST
 * sentinel. Other kinds turn a query snapshot into parsed donators.
 */
package com.chat.chinadating.Donators;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import util.ResultCollector;

public final class DonatorsMapper implements Action, Function {
    public final int kind;
    public final DonatorsRepository owner;

    public DonatorsMapper(DonatorsRepository owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 1:
                DonatorsRepository owner = this.owner;
                List donators = (List) input;
                Single source;
                // The comparison is by identity: only the shared sentinel starts a server query,
                // while an ordinary empty list is passed through as is.
                if (donators != DonatorsRepository.EMPTY_LIST) {
                    source = Single.just(donators);
                } else {
                    // The cache can't answer: query the server instead.
                    DonatorsCacheManager value = owner.cache;
                    long ts = value.topDonate;
                    Single first30 = com.bumptech.glide.d_2.l(value.buildQuery(null, ts), Source.SERVER);
                    DonatorsMapper mapper = new DonatorsMapper(owner, 2);
                    Single mapped = first30.map(mapper);
                    ResultCollector collector = new ResultCollector(8);
                    // Errors become a value through the collector, and the query is subscribed on
                    // the io scheduler.
                    source = mapped.onErrorReturn(collector).subscribeOn(Schedulers.io());
                }
                return source;
            default:
                QuerySnapshot snapshots;
                owner = this.owner;
                snapshots = (QuerySnapshot) input;
                List<DocumentSnapshot> documents = snapshots.getDocuments();
                if (documents.isEmpty()) {
                    List emptyList = Collections.emptyList();
                    return emptyList;
                } else {
                    return owner.cache.parseSnapshots(documents);
                }
        }
    }

    @Override
    public void run() throws InterruptedException {
        // Wait up to 3s for the cache's startup read to finish.
        if (owner.cache.readyLatch.await(3L, TimeUnit.SECONDS)) {
            // On timeout ready stays false, yet the action still completes normally.
            owner.ready.set(true);
        }
    }
}
