/*
 * Holds comment report chores that run off the main thread. In mode 0, run() restores page cursors
 * saved in SharedPreferences and marks them loaded once the manager signals it is ready. In any
 * other mode, run() clears every in-memory comment cache, queues a clean-up task and wipes the
 * saved cursors. subscribe() deletes all comment report documents on the server in batches, and
 * apply() turns a report snapshot into cached entries.
 */
package com.chat.chinadating.Reports;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Mode 0 restores the saved page cursors; any other mode clears the comment report caches.
 * Also deletes every comment report on the server and maps report snapshots to cached entries.
 */
public final class ReportedCacheTask implements Action, CompletableOnSubscribe, Function {

    public final int               mode;
    public final ReportPagingCache owner;

    public ReportedCacheTask(ReportPagingCache owner, int mode) {
        this.owner  = owner;
        this.mode = mode;
    }

    @Override
    public void run() throws InterruptedException {

        switch (mode){

            case 0 :

                // Restore cursors from SharedPreferences
                try {
                    // Each key must parse as an int page number and each value as an encoded
                    // cursor; an entry that fails either check is skipped without stopping the
                    // rest.
                    Map<String, ?> all = owner.prefs.getAll();
                    for (Map.Entry<String, ?> e : all.entrySet()) {
                        try {
                            int k = Integer.parseInt(e.getKey());
                            Object raw = e.getValue();
                            if (!(raw instanceof String)) continue;
                            Comparable c = ReportPagingCache.parseCursor((String) raw);
                            if (c != null) owner.pages.put(k, c);
                        } catch (Exception ignore) {}
                    }
                } catch (Exception ignore) {}

                // Waits at most 3 seconds for the manager. On timeout cursorsLoaded stays false,
                // although the restored cursors remain in pages.
                if (owner.commentCache.ready.await(3, TimeUnit.SECONDS)) {
                    owner.cursorsLoaded.set(true);
                }

                break;

            default:

                final ReportedCommentsCacheManager cacheManager = owner.commentCache;

                // 1. Clear the in-memory caches under the write lock.
                cacheManager.writeLock.lock();
                try {
                    // Keys are read from the snapshot's key set, so removing entries from the live
                    // cache does not disturb the iteration.
                    for (String s : (Set<String>) cacheManager.commentCache.snapshot().keySet()) cacheManager.commentCache.remove(s);
                    for (String s : (Set<String>) cacheManager.userCache.snapshot().keySet()) cacheManager.userCache.remove(s);
                    cacheManager.commentIds.clear();
                    cacheManager.deletedIds.clear();
                    cacheManager.comments.clear();
                    cacheManager.index.set(new ConcurrentHashMap<>(1000, 0.75f, 4));
                    cacheManager.totalCount.set(0);
                    cacheManager.latestDate = null;
                    cacheManager.exhausted.set(false);
                } finally {
                    cacheManager.writeLock.unlock();
                }

                // 2. Drop pending page requests and run the clean-up task in the background
                cacheManager.pendingTasks.clear();

                // The clean-up task is queued only while the writer executor has not been shut
                // down.
                if (!cacheManager.writer.isShutdown()) {
                    cacheManager.writer.execute(new CacheTask2(cacheManager, 3));
                }

                // 3. Reset the cursors and their saved copies
                owner.latestCursor.set(null);
                // discardPagesFrom(0) empties pages and pendingCursors, and the clear() that
                // follows also removes any saved key that pages did not hold.
                owner.discardPagesFrom(0);
                owner.prefs.edit().clear().apply();

        }
    }

    @Override
    public void subscribe(CompletableEmitter emitter) throws Exception {

        // Deletes all comment reports on the server, at most 500 per batch.

        final ReportedCommentsCacheManager cacheManager = owner.commentCache;

        // Tasks.await blocks the calling thread and throws when called on the main thread, so this
        // subscribe must run on a background scheduler.
        QuerySnapshot snapshot = Tasks.await(
                cacheManager.firestore.collection("reports")
                        .document("comment")
                        .collection("reports")
                        .get());

        if (!snapshot.isEmpty()) {
            List<DocumentSnapshot> docs = snapshot.getDocuments();
            int limit = 500;
            // Firestore allows at most 500 writes per batch, so 1200 documents commit as 500, 500
            // and 200. A failed commit throws from await and leaves the earlier batches committed.
            for (int i = 0; i < docs.size(); i += limit) {
                int endIndex = Math.min(i + limit, docs.size());
                WriteBatch batch = cacheManager.firestore.batch();
                for (int j = i; j < endIndex; j++) {
                    batch.delete(docs.get(j).getReference());
                }
                Tasks.await(batch.commit());
            }
        }

        emitter.onComplete();
    }

    @Override
    public Object apply(Object object) {
        QuerySnapshot snapshot = (QuerySnapshot) object;
        final ReportPagingCache owner = this.owner;
        final List<DocumentSnapshot> docs = snapshot.getDocuments();

        // An empty snapshot returns an immutable empty list without calling processSnapshots.
        if(docs.isEmpty())
            return Collections.emptyList();
        else
            return owner.commentCache.processSnapshots(docs);
    }


}
