/*
 * Serves FavoritesStore in two ways. As a Function it turns a query snapshot into favorite items
 * through processSnapshots, or into an empty list when there are no documents. As the Action
 * behind the store's initTask it reloads saved page cursors from preferences into pageValues, then
 * waits briefly for the cache manager's initial load.
 */
package com.chat.chinadating.Favorite;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

// Maps a query snapshot to favorite items. As a background action it restores the
// saved page cursors and marks the store loaded once the cache is ready.
public final class FavoritesLoadTask implements Function, Action {

    public final FavoritesStore repository;

    public FavoritesLoadTask(FavoritesStore repository) {
        this.repository = repository;
    }

    @Override
    public Object apply(Object obj) {
        QuerySnapshot snapshots = (QuerySnapshot) obj;
        FavoritesStore repo = this.repository;
        List<DocumentSnapshot> documents = snapshots.getDocuments();
        return documents.isEmpty()
            ? Collections.emptyList()
            : repo.cache.processSnapshots(documents);
    }

    @Override
    public void run() throws InterruptedException {
        FavoritesStore repo = this.repository;
        try {
            Map all = repo.prefs.getAll();
            Iterator iterator = all.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                try {
                    // Keys are page numbers; a non-numeric key or an unparsable value skips only
                    // that entry.
                    int page = Integer.parseInt((String) entry.getKey());
                    Object val = entry.getValue();
                    if (val instanceof String) {
                        Comparable cursor = FavoritesStore.parseCursor((String) val);
                        if (cursor != null) {
                            repo.pageValues.put(page, cursor);
                        }
                    }
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
        // loaded is set only if readyLatch reaches zero within 3 seconds. On timeout it stays
        // false, and an interrupt propagates as the action's error.
        if (repo.cache.readyLatch.await(3L, TimeUnit.SECONDS)) {
            repo.loaded.set(true);
        }
    }
}
