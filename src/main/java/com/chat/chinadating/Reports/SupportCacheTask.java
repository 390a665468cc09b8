/*
 * Carries two kinds of maintenance work for SupportCache, chosen by kind, plus a snapshot mapper.
 * Kind 0 is the initialization task: it reloads persisted page cursors into cursors, then waits up
 * to 3 seconds for the manager's ready latch and sets ready only if the latch opened in time.
 * Other kinds wipe everything. Under the write lock they empty both caches, the sorted list, the
 * id sets and the counters. Then they clear pending page claims, queue a CacheTask, and delete
 * every document in the Firestore supports collection in batches. apply returns the list that
 * addSnapshots builds from a query snapshot.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Support cache work: kind 0 restores persisted cursors and waits for the cache,
 * any other kind clears the cache and deletes all support documents.
 */
public final class SupportCacheTask implements Action, Function {

    public final int kind;
    public final SupportCache owner;

    public SupportCacheTask(SupportCache owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object apply(Object value) {
        QuerySnapshot snapshot = (QuerySnapshot) value;
        SupportCache cache = owner;
        List<DocumentSnapshot> documents = snapshot.getDocuments();
        // An empty snapshot yields an empty list without touching the manager.
        if (documents.isEmpty()) {
            return Collections.emptyList();
        }
        return cache.cacheManager.addSnapshots(documents);
    }

    @Override
    public void run() throws ExecutionException, InterruptedException {
        switch (this.kind) {
            case 0: {
                SupportCache cache = owner;
                try {
                    SharedPreferences prefs = cache.prefs;
                    // getAll returns every key in this preferences file. Keys that are not page
                    // numbers fail parseInt and are skipped by the inner catch.
                    Map allEntries = prefs.getAll();
                    Iterator mapIt = allEntries.entrySet().iterator();
                    while (mapIt.hasNext()) {
                        Map.Entry entry = (Map.Entry) mapIt.next();
                        try {
                            String key = (String) entry.getKey();
                            int idx = Integer.parseInt(key);
                            Object stored = entry.getValue();
                            // Non-string values and strings that parseCursor rejects are skipped,
                            // so one bad entry never stops the others from loading.
                            if (stored instanceof String) {
                                Comparable cursor = SupportCache.parseCursor((String) stored);
                                if (cursor != null) {
                                    cache.cursors.put(idx, cursor);
                                }
                            }
                        } catch (Exception ignored) {
                            // entries that are not page cursors are skipped
                        }
                    }
                } catch (Exception ignored) {
                    // restoring cursors is best effort
                }
                SupportsCacheManager manager = cache.cacheManager;
                // Blocks this io thread for up to 3 seconds. On timeout ready stays false, but the
                // task still finishes normally. An interrupt propagates as InterruptedException
                // and fails the initialization.
                boolean cacheReady = manager.readyLatch.await(3L, TimeUnit.SECONDS);
                if (cacheReady) {
                    cache.ready.set(true);
                }
                break;
            }
            default: {
                SupportCache cache = owner;
                SupportsCacheManager manager = cache.cacheManager;
                manager.writeLock.lock();
                try {
                    for (String key : (Set<String>) manager.supportCache.snapshot().keySet()) {
                        manager.supportCache.remove(key);
                    }
                    for (String key : (Set<String>) manager.userCache.snapshot().keySet()) {
                        manager.userCache.remove(key);
                    }
                    manager.sortedSupports.clear();
                    manager.seenIds.clear();
                    manager.deletedIds.clear();
                    // The page index is replaced by a new empty map sized for 1000 ids rather than
                    // cleared in place.
                    ConcurrentHashMap supportMap = new ConcurrentHashMap(1000, 0.75f, 4);
                    manager.pageIndex.set(supportMap);
                    manager.totalCount.set(0);
                    manager.fullyLoaded.set(false);
                    manager.lastSupportDate = null;
                } finally {
                    manager.writeLock.unlock();
                }
                // Runs after the lock is released. Dropping the page claims lets later loads claim
                // pages again through putIfAbsent.
                manager.pendingTasks.clear();
                if (!manager.ioExecutor.isShutdown()) {
                    manager.ioExecutor.execute(new CacheTask(manager, 3));
                }
                // Tasks.await blocks until the fetch completes and throws ExecutionException on
                // failure, so this branch must run off the main thread.
                QuerySnapshot result = Tasks.await(cache.cacheManager.firestore
                        .collection("supports").get());
                if (!result.isEmpty()) {
                    List<DocumentSnapshot> docs = result.getDocuments();
                    int i = 0;
                    // Firestore batches are limited, delete in chunks of 500
                    while (i < docs.size()) {
                        // For example, 1200 documents commit as 500, 500 and 200. If a commit
                        // fails it throws, and the chunks already committed stay deleted.
                        int end = Math.min(i + 500, docs.size());
                        WriteBatch batch = cache.cacheManager.firestore.batch();
                        for (int j = i; j < end; j = j + 1) {
                            DocumentReference ref = docs.get(j).getReference();
                            batch.delete(ref);
                        }
                        Tasks.await(batch.commit());
                        i = end;
                    }
                }
                break;
            }
        }
    }
}
