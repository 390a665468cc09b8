package com.chat.chinadating.Nopes;

import timestamps.Timestamp;

import app.screens.GenericCallbackAdapter;

import com.google.firebase.firestore.Source;

import functions.Function;

import items.NopeItem;

import operators.ChatSourceOp;
import operators.OperatorSource;

import sources.BlockSource;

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
        if (list != NopesRepository.EMPTY_LIST) {
            return BlockSource.of(list);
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
                ChatSourceOp query = com.bumptech.glide.d_2.l(repository.cache.buildQuery(null, cursor, null), Source.SERVER);
                CacheLoader cacheLoader = new CacheLoader(repository);
                OperatorSource mapped = new OperatorSource(query, cacheLoader, 1);
                GenericCallbackAdapter consumer = new GenericCallbackAdapter(5);
                return new OperatorSource(mapped, consumer, 2).subscribeOn(schedulers.IoScheduler.INSTANCE);
            }
            return BlockSource.of(list);
        }
    }
}
