/*
 * Serves two roles for the repository. As a function, it turns a Firestore query snapshot into
 * processed like results. As an action, it restores saved page cursors from prefs into
 * cursorByPage, then waits for the cache load. likesFlow wraps the action with cache(), so it runs
 * once on the IO scheduler and its outcome is replayed.
 */
package com.chat.chinadating.Likes;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class LikesLoadTask implements io.reactivex.rxjava3.functions.Action, io.reactivex.rxjava3.functions.Function {

    public final LikesPageRepository repository;

    public LikesLoadTask(LikesPageRepository repository) {
        this.repository = repository;
    }

    @Override
    public Object apply(Object input) {
        final QuerySnapshot snapshot = (QuerySnapshot) input;
        final LikesPageRepository repo = this.repository;
        final List<DocumentSnapshot> docs = snapshot.getDocuments();
        // An empty snapshot returns an empty list without touching the cache manager.
        if (docs.isEmpty()) return Collections.emptyList();
        return repo.cacheManager.processSnapshots(docs);
    }

    @Override
    public void run() throws InterruptedException {
        final LikesPageRepository repo = this.repository;
        try {
            final Map<String, ?> all = repo.prefs.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                try {
                    // Only keys that parse as integers are page entries; any other key throws and
                    // is skipped on its own. Example: key "2" with value "l:17" puts 17L at page
                    // 2.
                    final int pageIndex = Integer.parseInt(entry.getKey());
                    final Object rawCursor = entry.getValue();
                    if (rawCursor instanceof String) {
                        // parseCursor returns null for a string it cannot read, and such a cursor
                        // is skipped too.
                        final Comparable cursor = LikesPageRepository.parseCursor((String) rawCursor);
                        if (cursor != null) {
                            repo.cursorByPage.put(pageIndex, cursor);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // Wait up to 3 s for the cache manager to finish loading, then mark cursors ready.
        if (repo.cacheManager.loadedLatch.await(3L, TimeUnit.SECONDS)) {
            // If the wait times out, cursorsReady stays false, but the cursors restored above stay
            // in place.
            repo.cursorsReady.set(true);
        }
    }
}
