/*
 * Deletes one like in two parts. subscribe issues the Firestore delete of
 * users/{userId}/likes/{likeId} and hands the emitter to the success and failure listeners. run
 * clears the same ID locally: it records it as deleted, removes it from the maps and the sorted
 * list under the write lock, and reindexes. It then drops saved cursors for the affected page
 * onward and queues a prefs removal on the cache executor.
 */
package com.chat.chinadating.Likes;

import android.content.SharedPreferences;

import callbacks.CacheListener;

import app.chat.handlers.FailureDispatcher;

import app.listeners.TaskSuccessDispatcher;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LikeRemover implements CompletableOnSubscribe, Action {

    public final LikesPageRepository repository;
    public final String likeId;

    public LikeRemover(LikesPageRepository repository, String likeId) {
        this.repository = repository;
        this.likeId = likeId;
    }

    @Override
    public void subscribe(CompletableEmitter observer) {
        final LikesPageRepository repo = this.repository;
        repo.cacheManager.firestore.collection("users")
                .document(repo.cacheManager.userId)
                .collection("likes")
                .document(likeId)
                .delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(observer, 8))
                .addOnFailureListener(new FailureDispatcher(observer, 7));
    }

    @Override
    public void run() {
        final LikesPageRepository repo = this.repository;
        final String id = this.likeId;
        final LikesCacheManager cm = repo.cacheManager;
        int deletionPageIndex = -1;

        cm.deletedIds.add(id);

        // Look up the page that held this entry, remove the entry from that page's
        // range (the whole list when the page is unknown), then reindex from that page.
        cm.writeLock.lock();
        try {
            cm.likeCache.remove(id);
            cm.seenIds.remove(id);
            // cachedMap holds each ID's page index; removing the ID here both finds its page and
            // forgets the mapping.
            Integer page = (Integer) ((ConcurrentHashMap) cm.cachedMap.get()).remove(id);
            deletionPageIndex = (page != null) ? page : -1;
            // Pages hold 30 entries, so an entry on page 2 is searched in indexes 60 to 89. With
            // no known page, the whole list is scanned from index 0.
            int startIdx2 = (page != null) ? page * 30 : 0;
            int pageSize = (page != null) ? 30 : cm.likes.size();
            // Math.min clamps the end to the list size, so a partial last page or a shrunken list
            // is never read past its end.
            int endIdx = Math.min(startIdx2 + pageSize, cm.likes.size());

            while (startIdx2 < endIdx) {
                CacheEntry e = (CacheEntry) cm.likes.get(startIdx2);
                if (e != null && e.key.equals(id)) {
                    cm.likes.remove(startIdx2);
                    // Only the first entry with a matching key is removed; break ends the scan
                    // there.
                    break;
                }
                startIdx2++;
            }

            cm.listSize.set(cm.likes.size());

            // Removing one entry shifts every later entry back by one slot, so indexes are rebuilt
            // from the affected page onward.
            cm.reindexFrom((page != null) ? page : 0);
        } finally {
            cm.writeLock.unlock();
        }

        // Evict stale cursor keys for pages at or beyond the modified page.
        if (deletionPageIndex >= 0) {
            CacheListener r = cm.registry;
            if (r != null) {
                LikesPageRepository repo2 = (LikesPageRepository) r.owner;
                Iterator<Map.Entry<Integer, Object>> it = repo2.cursorByPage.entrySet().iterator();
                // The editor is created only when a key is actually removed, and a single apply
                // commits all removals.
                SharedPreferences.Editor ed = null;
                while (it.hasNext()) {
                    int k = it.next().getKey();
                    if (k >= deletionPageIndex) {
                        it.remove();
                        if (ed == null) ed = repo2.prefs.edit();
                        ed.remove(String.valueOf(k));
                    }
                }

                // Pending serialized cursors for those pages are dropped as well, so a later
                // flushCursors cannot write them back.
                Iterator<Map.Entry<Integer, String>> sit = repo2.serializedCursors.entrySet().iterator();
                while (sit.hasNext()) {
                    if (sit.next().getKey() >= deletionPageIndex) sit.remove();
                }

                if (ed != null) ed.apply();
            }
        }

        // New work is queued only while the executor has not been shut down.
        if (!cm.executor.isShutdown()) {
            cm.executor.execute(new PrefsRemoveTask(cm, id, 0));
        }
    }
}
