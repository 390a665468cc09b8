package com.chat.chinadating.Favorite;

import app.util.ResultCollector;

import com.bumptech.glide.QuerySingles;
import com.google.firebase.firestore.Source;

import functions.InterruptibleTask;

import java.util.Collections;
import java.util.List;

import reactive.BlockSource;

import schedulers.IoScheduler;

import singles.ChatSourceOp;
import singles.MappedSource;

import time.Moment;

// When no cached favorites were found, fetches the favorites after the chosen
// cursor from the server.
public final class ServerFetchFunction implements InterruptibleTask {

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
        if (pageResult == FavoritesStore.EMPTY_LIST) {
            // Query server for updates since the cursor
            Moment ts = fromLocalTs
                ? (Moment) repo.lastCursor.get()
                : repo.cache.latestTimestamp;
            if (ts != null) {
                ChatSourceOp source = QuerySingles.fetch(repo.cache.buildQuery(null, ts, null), Source.SERVER);
                MappedSource mapped = new MappedSource(source, new FavoritesLoadTask(repo), 1);
                return new MappedSource(mapped, new ResultCollector(10), 2)
                    .subscribeOn(IoScheduler.INSTANCE);
            }
            pageResult = Collections.emptyList();
        }
        return BlockSource.of(pageResult);
    }
}
