/*
 * Builds two reactive steps and a startup action for a CommentsRepository. As a Function in mode 1
 * it emits a cached list unchanged. When given the repository's empty sentinel, it instead queries
 * the server for posts newer than a known date and maps that result through a mode 2 instance,
 * which turns the snapshot into post entries. As an Action it rebuilds the repository's page
 * cursors from preferences, then marks the repository initialized once its cache is ready.
 */
package com.chat.chinadating.Posts;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import app.screens.GenericCallbackAdapter;
import app.posts.PostsQuery;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class PostsFetchTask implements io.reactivex.rxjava3.functions.Function, io.reactivex.rxjava3.functions.Action {
    /**
     * Selects the branch of apply: 1 handles the cached list, and any other value converts a
     * server query snapshot.
     */
    public final int mode;
    public final CommentsRepository owner;

    public PostsFetchTask(CommentsRepository owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public Object apply(Object input) {
        CommentsRepository repo = owner;
        switch (mode) {
            case 1: {
                List<PostsQuery> results = (List<PostsQuery>) input;
                // This is an identity test against the sentinel, so an empty list that is some
                // other object is still emitted as is.
                if (results != repo.EMPTY_COMMENTS) {
                    return Observable.just(results);
                }
                // Nothing cached: fetch posts newer than the known date from the server
                Timestamp refresh = (Timestamp) repo.latestTimestamp.get();
                // A timestamp held by the repository takes precedence over the cache's stored
                // latest date.
                Timestamp since = refresh == null ? repo.cache.latestCommentDate : refresh;
                // Errors are turned into a fallback value, and the server query runs on the io
                // scheduler.
                return com.bumptech.glide.d_2.l(repo.cache.buildQuery(null, since, null), Source.SERVER).map(new PostsFetchTask(repo, 2)).onErrorReturn(new GenericCallbackAdapter(9)).subscribeOn(Schedulers.io()).toObservable();
            }
            default: {
                QuerySnapshot snapshot = (QuerySnapshot) input;
                List<DocumentSnapshot> documents = snapshot.getDocuments();
                return documents.isEmpty() ? Collections.emptyList() : repo.cache.fromSnapshots(documents);
            }
        }
    }

    // Restores saved page cursors, then waits briefly for the cache to finish loading
    @Override
    public void run() throws InterruptedException {

        CommentsRepository repo = owner;

        try {
            for (Object entryObj : repo.prefs.getAll().entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entryObj;

                try {
                    // Keys that are not numeric page numbers throw and are skipped by the inner
                    // catch, as are values that are not strings or cursors that fail to parse.
                    int page = Integer.parseInt((String) entry.getKey());
                    Object value = entry.getValue();

                    if (!(value instanceof String)) {
                        continue;
                    }

                    Comparable cursor = CommentsRepository.parseCursor((String) value);

                    if (cursor != null) {
                        repo.cursors.put(page, cursor);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // Waits at most 3 seconds; on timeout, initialized is left unchanged and the action simply
        // returns.
        if (repo.cache.ready.await(3L, TimeUnit.SECONDS)) {
            repo.initialized.set(true);
        }

    }

}
