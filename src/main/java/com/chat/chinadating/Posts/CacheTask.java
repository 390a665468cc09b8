/*
 * Provides an Action and a Function for UserPostsRepository's Rx chains. As an Action, kind 0
 * restores saved page cursors from prefs and waits up to three seconds for the cache's initial
 * load. Any other kind wipes the local cache, cursors and saved prefs, then deletes every
 * Firestore post of the user in batches. As a Function, it turns a query snapshot into the cache's
 * post list, as RefreshPostsFunction does with kind 1. The repository constructor runs kind 0
 * once, through a cached Completable.
 */
package com.chat.chinadating.Posts;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

public final class CacheTask implements Action, Function {

    public final int kind;
    public final UserPostsRepository repository;

    public CacheTask(UserPostsRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public void run() throws Exception {
        switch (kind) {
            case 0:
                // Restaura los cursores guardados y espera la carga inicial de la caché.
                UserPostsRepository repo = repository;
                try {
                    // Keys are page numbers written as strings, and values are cursor keys written
                    // by saveCursors. An entry whose key is not an integer, or whose value parses
                    // to null, is skipped on its own and the loop goes on.
                    Map<String, ?> all = repo.prefs.getAll();
                    for (Map.Entry<String, ?> entry : all.entrySet()) {
                        try {
                            int page = Integer.parseInt(entry.getKey());
                            Object raw = entry.getValue();
                            if (raw instanceof String) {
                                Comparable cursor = UserPostsRepository.parseCursor((String) raw);
                                if (cursor != null) {
                                    repo.pageCursors.put(page, cursor);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }
                // If the latch does not reach zero within 3 seconds, initialized stays false, yet
                // the action still completes normally.
                if (repo.cache.loadedLatch.await(3, TimeUnit.SECONDS)) {
                    repo.initialized.set(true);
                }
                break;
            default:
                // Vacía la caché local y borra en lotes de 500 todas las publicaciones del usuario.
                UserPostsRepository r = repository;
                UserPostsCacheManager mgr = r.cache;
                mgr.writeLock.lock();
                try {
                    // Each key of the postCache snapshot is collected into a list first and then
                    // removed one by one.
                    new ArrayList<>(mgr.postCache.snapshot().keySet()).forEach(mgr.postCache::remove);
                    mgr.seenIds.clear();
                    mgr.posts.clear();
                    mgr.postCount.set(0);
                    mgr.exhausted.set(false);
                    mgr.latestDate = null;
                    // The index map is replaced with a new empty map instead of being cleared in
                    // place.
                    mgr.postsIndex.set(new ConcurrentHashMap<>(1000, 0.75f, 4));
                } finally {
                    mgr.writeLock.unlock();
                }
                // A kind 5 task falls to CacheMaintenanceTask's default branch, which hands on the
                // kind 1 step that clears both preference stores. The step is skipped if the
                // executor is shut down.
                if (!mgr.executor.isShutdown())
                    mgr.executor.execute(new CacheMaintenanceTask(mgr, 5));
                r.lastCursor.set(null);
                r.pageCursors.clear();
                r.pendingCursors.clear();
                r.prefs.edit().clear().apply();
                Task<QuerySnapshot> queryTask = r.cache.firestore
                        .collection("posts")
                        .whereEqualTo("post_user", r.cache.userId)
                        .get();
                // Tasks.await blocks the calling thread until the query finishes and throws if it
                // fails, so this branch must run off the main thread.
                QuerySnapshot snapshot = Tasks.await(queryTask);
                if (!snapshot.isEmpty()) {
                    List<DocumentSnapshot> docs = snapshot.getDocuments();
                    // Deletes go in chunks of 500. For 1,234 documents the batches cover 0–499,
                    // 500–999 and 1000–1233, and each batch is committed and awaited before the
                    // next is built.
                    for (int i = 0; i < docs.size(); i += 500) {
                        WriteBatch b = r.cache.firestore.batch();
                        int end = Math.min(i + 500, docs.size());
                        for (int j = i; j < end; j++)
                            b.delete(docs.get(j).getReference());
                        Tasks.await(b.commit());
                    }
                }
                break;
        }
    }

    @Override
    public Object apply(Object o) {
        QuerySnapshot s = (QuerySnapshot) o;
        List<DocumentSnapshot> documents = s.getDocuments();
        // An empty result returns an immutable empty list without calling fromSnapshots.
        return documents.isEmpty() ? Collections.emptyList() : repository.cache.fromSnapshots(documents);
    }
}
