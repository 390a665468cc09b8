/*
 * Does two jobs for the repository. As a Function, it turns a Firestore QuerySnapshot into the
 * list produced by cache.processSnapshots; ServerFallback uses it this way. As an Action, it
 * reloads saved page cursors from cursorPrefs into pageTimestamps. It then waits up to three
 * seconds on the cache's initLatch and sets restored only if loading finished in that time. The
 * repository runs the Action through its cached feed Completable on the io scheduler.
 */
package com.chat.chinadating.Visitors;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

public final class InitialCacheLoader implements Action, Function {

    public final VisitorsRepository repository;

    public InitialCacheLoader(VisitorsRepository repository) {
        this.repository = repository;
    }

    @Override public Object apply(Object qs)  { return mapSnapshot(repository, (QuerySnapshot) qs); }
    @Override
    public void run() throws InterruptedException { restoreCursors(repository); }

    private static List mapSnapshot(VisitorsRepository repo, QuerySnapshot qs) {
        List<DocumentSnapshot> docs = qs.getDocuments();
        // An empty snapshot returns an immutable empty list, not the emptyVisits sentinel, and
        // leaves the cache untouched.
        if (docs.isEmpty()) return Collections.emptyList();
        return repo.cache.processSnapshots(docs);
    }

    private static void restoreCursors(VisitorsRepository repo) throws InterruptedException {
        try {
            for (Map.Entry<String, ?> e : repo.cursorPrefs.getAll().entrySet()) {
                try {
                    // Keys are page numbers, as written by persistCursors. A non-numeric key
                    // throws and is skipped by the inner catch, leaving the other cursors intact.
                    int page = Integer.parseInt(e.getKey());
                    Object raw = e.getValue();
                    if (raw instanceof String) {
                        String ts = (String) raw;
                        // parseCursor returns null for any value it cannot read, and such cursors
                        // are not stored.
                        Object cursor = VisitorsRepository.parseCursor(ts);
                        if (cursor != null) {
                            repo.pageTimestamps.put(page, cursor);
                        }
                    }
                } catch (Exception ignored) { /* individual cursor parse failure is non-fatal */ }
            }
        } catch (Exception ignored) { /* failed to restore cursors */ }

        // Marked as restored only if the cache finished loading within 3 seconds
        if (repo.cache.initLatch.await(3, TimeUnit.SECONDS)) {
            // Stays false when the wait times out. An interrupt during await propagates to the
            // caller.
            repo.restored.set(true);
        }
    }
}
