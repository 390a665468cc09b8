/*
 * Deletes one visit in two separate steps. As a CompletableOnSubscribe, it deletes
 * users/{ownerId}/visits/{visitId} in Firestore and routes success and failure to the emitter. As
 * an Action, it removes the visit from memory under the write lock: from deletedIds bookkeeping,
 * visitorCache, seenIds, the index and the visitors list. It then resets totalCount and reindexes
 * from the affected page. Next it drops the cursors for that page and every later page from the
 * repository and cursorPrefs. Finally it queues a VisitorDeleteTask on ioExecutor.
 */
package com.chat.chinadating.Visitors;

import android.content.SharedPreferences;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;

import app.chat.handlers.FailureDispatcher;

import java.util.Iterator;
import java.util.Map;

import app.listeners.PageCursor;
import app.listeners.TaskSuccessDispatcher;

public final class VisitDeleter implements Action, CompletableOnSubscribe {

    public final VisitorsRepository repository;
    public final String             visitId;

    public VisitDeleter(VisitorsRepository repository, String visitId) {
        this.repository = repository;
        this.visitId    = visitId;
    }

    @Override public void subscribe(CompletableEmitter e) {
        deleteRemote(e, this);
    }
    @Override public void run() {
        removeLocal(repository, visitId);
    }

    private static void deleteRemote(CompletableEmitter emitter, VisitDeleter deleter) {
        VisitorsCacheManager cm = deleter.repository.cache;
        com.google.firebase.firestore.FirebaseFirestore fs = cm.firestore;

        String ownerId = cm.ownerId;
        fs.collection("users")
          .document(ownerId)
          .collection("visits")
          .document(deleter.visitId)
          .delete()
          .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 5))
          .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    private static void removeLocal(VisitorsRepository repo, String visitId) {
        repo.cache.deletedIds.add(visitId);

        int deletedPage    = -1;
        int firstAffected  = 0;

        repo.cache.writeLock.lock();
        try {
            repo.cache.visitorCache.remove(visitId);
            repo.cache.seenIds.remove(visitId);

            // The page number stored in the index limits the search to that page's slots.
            Integer cachedPage = repo.cache.index.get().remove(visitId);
            if (cachedPage != null) {
                deletedPage   = cachedPage;
                firstAffected = cachedPage;
            }

            // With a known page, only its 30-slot window is scanned; page 2 covers indices 60 up
            // to min(90, size). If the page is unknown, the whole list is scanned.
            int start   = (cachedPage != null) ? cachedPage * 30 : 0;
            int end     = (cachedPage != null)
                          ? Math.min(start + 30, repo.cache.visitors.size())
                          : repo.cache.visitors.size();

            for (int i = start; i < end; i++) {
                VisitorCacheEntry entry = repo.cache.visitors.get(i);
                if (entry != null && entry.key.equals(visitId)) {
                    repo.cache.visitors.remove(i);
                    // Stops at the first match, so at most one entry is removed.
                    break;
                }
            }

            repo.cache.totalCount.set(repo.cache.visitors.size());
            // When the page is unknown, firstAffected stays 0 and the whole index is reindexed.
            repo.cache.reindexFrom(firstAffected);

        } finally {
            repo.cache.writeLock.unlock();
        }

        // Cursors of the deleted page and all later pages are no longer valid
        if (deletedPage >= 0) {
            PageCursor cb = repo.cache.loader;
            if (cb != null) {
                // The PageCursor target is the object the repository passed in when it built this
                // loader, cast back to VisitorsRepository.
                VisitorsRepository r = (VisitorsRepository) cb.target;
                SharedPreferences.Editor editor = null;

                Iterator<Map.Entry<Integer, Object>> it = r.pageTimestamps.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Object> e = it.next();
                    // With deletedPage 1, cursors for pages 1, 2, 3 and later are dropped and page
                    // 0 is kept, because later pages' start positions have shifted.
                    if (e.getKey() >= deletedPage) {
                        it.remove();
                        // The editor is created only once there is something to remove, so a
                        // deletion that affects no stored cursor writes nothing.
                        if (editor == null) editor = r.cursorPrefs.edit();
                        editor.remove(String.valueOf(e.getKey()));
                    }
                }
                Iterator<Map.Entry<Integer, String>> pIt = r.pendingCursors.entrySet().iterator();
                while (pIt.hasNext()) {
                    if (pIt.next().getKey() >= deletedPage) pIt.remove();
                }

                if (editor != null) editor.apply();
            }
        }

        // The check keeps a task from being submitted to an executor that has already been shut
        // down.
        if (!repo.cache.ioExecutor.isShutdown()) {
            repo.cache.ioExecutor.execute(new VisitorDeleteTask(repo.cache, visitId, 0));
        }
    }
}
