package com.chat.chinadating.Posts;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import app.screens.GenericCallbackAdapter;

import dates.Timestamp;

import sources.BlockSource;

import functions.Mapper;

import operators.ChatSourceOp;
import operators.MapOp;

import schedulers.IoScheduler;

public final class RefreshPostsFunction implements Mapper {

    public final UserPostsRepository repository;
    public final boolean forceServer;

    public RefreshPostsFunction(UserPostsRepository repository, boolean forceServer) {
        this.repository = repository;
        this.forceServer = forceServer;
    }

    @Override
    public final Object apply(Object o) {
        UserPostsRepository repo = repository;
        boolean force = forceServer;
        List<BasePost> fresh = (List<BasePost>) o;
        if (fresh != UserPostsRepository.EMPTY_LIST) {
            return BlockSource.just(fresh);
        }
        Timestamp from = force ? (Timestamp) repo.lastCursor.get() : repo.cache.latestDate;
        if (from == null) {
            return BlockSource.just(Collections.emptyList());
        }
        Query q = repo.cache.buildQuery(null, from, null);
        ChatSourceOp task = com.bumptech.glide.d_2.l(q, Source.SERVER);
        MapOp task2 = new MapOp(task, new CacheTask(repo, 1), 1);
        MapOp task3 = new MapOp(task2, new GenericCallbackAdapter(18), 2);
        return task3.subscribeOn(IoScheduler.INSTANCE);
    }
}
