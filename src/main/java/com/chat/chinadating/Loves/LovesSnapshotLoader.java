/*
 * Serves a LovesRepository in two ways. As a Function it turns a Firestore page query result into
 * LovesResult items through the cache manager and starts a background refresh of user info for
 * entries the repository reports as stale. As an Action it restores saved page cursors from
 * preferences, then waits up to three seconds for the cache manager's first load before setting
 * the repository's refreshing flag.
 */
package com.chat.chinadating.Loves;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;
import app.loves.LovesResult;
import java.util.ArrayList;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Maps a page query to cache entries and restores the saved page cursors.
 */
public final class LovesSnapshotLoader implements Action, Function {
    public final LovesRepository owner;

    public LovesSnapshotLoader(LovesRepository repository) {
        this.owner = repository;
    }

    @Override
    public Object apply(Object o) {
        QuerySnapshot query = (QuerySnapshot) o;
        LovesRepository repository = this.owner;
        List<DocumentSnapshot> docs = query.getDocuments();
        // An empty page returns an immutable empty list and leaves the cache untouched.
        if (docs.isEmpty()) return Collections.emptyList();

        // Add the documents to the cache
        final LovesCacheManager mgr = repository.cacheManager;
        final ArrayList<LovesResult> entries = mgr.addSnapshots(docs);

        // Refresh missing user info in the background
        HashSet<String> missingIds = repository.collectStaleIds(entries);
        if (!missingIds.isEmpty() && !mgr.ioExecutor.isShutdown() && !missingIds.isEmpty()) {
            // Operation 2 of LovesBackgroundTask fetches these users and hands the results to
            // LovesUserInfoUpdater.
            mgr.ioExecutor.submit(new LovesBackgroundTask(repository, missingIds, 2));
        }

        return entries;
    }

    @Override
    public void run() throws InterruptedException {
        LovesRepository repository = this.owner;

        // Load persisted page cursors
        try {
            final Map<String, ?> saved = repository.prefs.getAll();
            for (Map.Entry<String, ?> entry : saved.entrySet()) {
                try {
                    // Keys are page numbers; a key that isn't a number, a value that isn't a
                    // String, or a cursor that fails to parse is skipped without stopping the
                    // rest.
                    final int page = Integer.parseInt(entry.getKey());
                    final Object value = entry.getValue();
                    if (value instanceof String) {
                        final Comparable cursor = LovesRepository.parseCursor((String) value);
                        if (cursor != null) repository.pageCursors.put(page, cursor);
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }

        // Mark ready once the cache has loaded, waiting at most three seconds
        if (repository.cacheManager.readyLatch.await(3, TimeUnit.SECONDS)) {
            // On timeout the flag is left as it was and the method returns normally; an interrupt
            // propagates to the caller.
            repository.refreshing.set(true);
        }
    }
}
