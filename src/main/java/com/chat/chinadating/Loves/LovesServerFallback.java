package com.chat.chinadating.Loves;

import K3.r_2;

import utils.ResultCollector;

import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

public final class LovesServerFallback implements p5.c_2 {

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
            r_2 cursor = hasCursor ? repo.lastCursor.get() : repo.cacheManager.newestLikesOn;
            if (cursor != null) {
                v5.b_2 serverQuery = com.bumptech.glide.d_2.l(
                        repo.cacheManager.buildQuery(
                                null,
                                cursor,
                                null
                        ),
                        Source.SERVER
                );
                v5.h loaded = new v5.h(serverQuery, new LovesSnapshotLoader(repo), 1);
                return new v5.h(loaded, new ResultCollector(20), 2).d(A5.e_2.a);
            }
            list = Collections.emptyList();
        }

        return m5.h.a(list);
    }
}
