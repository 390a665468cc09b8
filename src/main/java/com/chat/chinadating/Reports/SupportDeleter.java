/*
 * Deletes one support entry in Firestore and in the local cache. subscribe removes supports/{id}
 * and reports success or failure to the emitter through the two dispatchers. run removes the id
 * from the manager's caches under the write lock, using the page index to narrow the list search,
 * updates totalCount and calls reindexFrom. It then discards the cursors of the affected page and
 * of all later pages from memory, pendingCursors and preferences. Last, it queues a
 * RemoveSupportTask on the io executor when that executor is still running.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import app.chat.handlers.FailureDispatcher;
import app.listeners.PageCursor;
import app.listeners.TaskSuccessDispatcher;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Removes a support entry locally and in Firestore. */
public final class SupportDeleter implements Action, CompletableOnSubscribe {

    public final SupportCache cache;
    public final String supportId;

    public SupportDeleter(SupportCache cache, String supportId) {
        this.cache = cache;
        this.supportId = supportId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        FirebaseFirestore firestore = cache.cacheManager.firestore;
        DocumentReference doc = firestore.collection("supports").document(supportId);
        TaskSuccessDispatcher onSuccess = new TaskSuccessDispatcher(emitter, 4);
        FailureDispatcher onFailure = new FailureDispatcher(emitter, 7);
        doc.delete().addOnSuccessListener(onSuccess).addOnFailureListener(onFailure);
    }

    @Override
    public void run() {
        SupportCache owner = cache;
        String id = supportId;
        SupportsCacheManager manager = owner.cacheManager;
        manager.deletedIds.add(id);
        manager.writeLock.lock();
        int invalidFromPage = -1;
        try {
            manager.supportCache.remove(id);
            manager.seenIds.remove(id);
            // Removing the id from the page index also yields the page it was on, if one was
            // recorded.
            ConcurrentHashMap pageMap = (ConcurrentHashMap) manager.pageIndex.get();
            Integer pg = (Integer) pageMap.remove(id);
            if (pg != null) {
                invalidFromPage = pg.intValue();
            }
            // Search only the entry's page when it is known, else the whole list
            int rangeStart = 0;
            // For example, page 2 limits the search to indices 60 to 89, clipped to the list size;
            // an unknown page searches the whole list.
            if (pg != null) {
                rangeStart = pg.intValue() * 30;
            }
            int rangeEnd;
            if (pg != null) {
                int end = rangeStart + 30;
                rangeEnd = Math.min(end, manager.sortedSupports.size());
            } else {
                rangeEnd = manager.sortedSupports.size();
            }
            for (int idx = rangeStart; idx < rangeEnd; idx = idx + 1) {
                SupportCacheEntry ss = (SupportCacheEntry) manager.sortedSupports.get(idx);
                // Only the first match is removed; if the entry is not in the range, the list is
                // left as it was.
                if (ss != null && ss.supportId.equals(id)) {
                    manager.sortedSupports.remove(idx);
                    break;
                }
            }
            AtomicInteger count = manager.totalCount;
            int size = manager.sortedSupports.size();
            count.set(size);
            if (pg != null) {
                // For reindexFrom, rangeStart now holds the page number, not an item index. When
                // the page is unknown it stays 0.
                rangeStart = pg.intValue();
            }
            manager.reindexFrom(rangeStart);
        } finally {
            manager.writeLock.unlock();
        }
        // When the page index had no entry, invalidFromPage stays -1 and no cursors are dropped,
        // even if the list search removed the entry.
        if (invalidFromPage >= 0) {
            // Cursors of the affected page and all later pages are no longer valid
            PageCursor cur = manager.pendingTask;
            if (cur != null) {
                SupportCache cursorOwner = (SupportCache) cur.target;
                ConcurrentHashMap cursors = cursorOwner.cursors;
                Iterator mapIt = cursors.entrySet().iterator();
                // The editor is opened lazily, on the first dropped cursor, and applied only if
                // opened.
                SharedPreferences.Editor editor = null;
                while (mapIt.hasNext()) {
                    Map.Entry e = (Map.Entry) mapIt.next();
                    int page = (Integer) e.getKey();
                    if (page >= invalidFromPage) {
                        mapIt.remove();
                        if (editor == null) {
                            SharedPreferences prefs = cursorOwner.prefs;
                            editor = prefs.edit();
                        }
                        editor.remove(String.valueOf(page));
                    }
                }
                // Pending strings for pruned pages are removed so a queued flush cannot restore
                // them.
                ConcurrentHashMap pending = cursorOwner.pendingCursors;
                Iterator pendIt = pending.entrySet().iterator();
                while (pendIt.hasNext()) {
                    Map.Entry e2 = (Map.Entry) pendIt.next();
                    int page = (Integer) e2.getKey();
                    if (page >= invalidFromPage) {
                        pendIt.remove();
                    }
                }
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        // The follow-up task is skipped after shutdown; the local removal above still stands.
        if (!manager.ioExecutor.isShutdown()) {
            manager.ioExecutor.execute(new RemoveSupportTask(manager, id, 1));
        }
    }
}
