/*
 * Deletes one match. subscribe removes the Firestore document in the user's matches collection and
 * reports success or failure to the Completable emitter, while run drops the match from the local
 * cache. The local removal records the id as deleted, then takes it out of the maps and the sorted
 * list while holding the write lock. After that it discards page cursors from the affected page
 * onward and queues a DeleteMatchTask on the cache executor.
 */
package com.chat.chinadating.Matches;

import app.listeners.TaskSuccessDispatcher;
import callbacks.CacheListener;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;

import app.chat.handlers.FailureDispatcher;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MatchDeleter implements Action, CompletableOnSubscribe {
    public final MatchesPager pager;
    public final String matchId;
    public MatchDeleter(MatchesPager pager, String matchId) {
        this.pager = pager;
        this.matchId = matchId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        MatchesCacheManager cache = pager.cache;
        cache.firestore.collection("users").document(cache.userId)
                .collection("matches").document(matchId).delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 11))
                .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    @Override
    public void run() {
        MatchesPager pager = this.pager;
        String id = matchId;
        MatchesCacheManager cache = pager.cache;
        cache.deletedIds.add(id);
        cache.writeLock.lock();
        int removedPage;
        try {
            cache.matchCache.remove(id);
            cache.seenIds.remove(id);
            Integer idx = (Integer) ((ConcurrentHashMap) cache.indexRef.get()).remove(id);
            removedPage = idx != null ? idx : -1;
            // With a known page only that page's 30 entries are scanned.
            int start = idx != null ? idx * 30 : 0;
            int end = idx != null ? Math.min(start + 30, cache.matches.size()) : cache.matches.size();
            for (int i = start; i < end; i++) {
                MatchesCacheEntry e = (MatchesCacheEntry) cache.matches.get(i);
                // Only the first entry with this key is removed.
                if (e != null && e.key.equals(id)) {
                    cache.matches.remove(i);
                    break;
                }
            }
            cache.listSize.set(cache.matches.size());
            cache.reindexFrom(idx != null ? idx : 0);
        } finally {
            cache.writeLock.unlock();
        }
        // Removing an entry shifts every later entry back by one, so the saved cursors of this
        // page and all later pages no longer mark page ends. They are dropped from memory and from
        // preferences; for example, removedPage 2 drops keys 2, 3 and up.
        if (removedPage >= 0) {
            CacheListener ln = cache.listener;
            if (ln != null) {
                MatchesPager p = (MatchesPager) ln.owner;
                int block = removedPage;
                SharedPreferences.Editor ed = null;
                Iterator<Map.Entry<Integer, Object>> ti = p.pageTimes.entrySet().iterator();
                while (ti.hasNext()) {
                    int key = ti.next().getKey();
                    if (key >= block) {
                        ti.remove();
                        // The editor is created only when a persisted cursor is removed, and it is
                        // applied once after both loops.
                        if (ed == null) ed = p.prefs.edit();
                        ed.remove(String.valueOf(key));
                    }
                }
                Iterator<Map.Entry<Integer, String>> ki = p.pageKeys.entrySet().iterator();
                while (ki.hasNext()) {
                    if (ki.next().getKey() >= block) ki.remove();
                }
                if (ed != null) ed.apply();
            }
        }
        // The follow-up task is queued only while the executor is not shut down, so execute is not
        // handed work after shutdown.
        if (!cache.executor.isShutdown()) {
            cache.executor.execute(new DeleteMatchTask(cache, id, 0));
        }
    }
}
