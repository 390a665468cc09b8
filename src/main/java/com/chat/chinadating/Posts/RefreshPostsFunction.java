/*
 * Passes any list other than the EMPTY_LIST sentinel straight through. For the sentinel, it
 * queries the server for posts from a starting timestamp and maps the snapshot with CacheTask kind
 * 1 on the io scheduler.
 */
package com.chat.chinadating.Posts;

import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.Source;

import java.util.Collections;
import java.util.List;

import app.screens.GenericCallbackAdapter;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Function;

import io.reactivex.rxjava3.core.Single;
import app.posts.PostsQuery;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class RefreshPostsFunction implements Function {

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
        List<PostsQuery> fresh = (List<PostsQuery>) o;
        // The check is by identity, so only the shared EMPTY_LIST instance triggers a refresh; any
        // other empty list passes through unchanged.
        if (fresh != UserPostsRepository.EMPTY_LIST) {
            return Observable.just(fresh);
        }
        // forceServer starts from lastCursor, and otherwise the start is the cache's latestDate.
        // With no start timestamp the result is an empty list.
        Timestamp from = force ? (Timestamp) repo.lastCursor.get() : repo.cache.latestDate;
        if (from == null) {
            return Observable.just(Collections.emptyList());
        }
        Query q = repo.cache.buildQuery(null, from, null);
        Single task = com.bumptech.glide.d_2.l(q, Source.SERVER);
        Single task2 = task.map(new CacheTask(repo, 1));
        // Errors are replaced by a fallback value from GenericCallbackAdapter instead of ending
        // the stream.
        Single task3 = task2.onErrorReturn(new GenericCallbackAdapter(18));
        return task3.subscribeOn(Schedulers.io()).toObservable();
    }
}
