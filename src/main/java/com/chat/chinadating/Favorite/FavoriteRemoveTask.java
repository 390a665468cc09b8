/*
 * Removes one favorite in two stages. As a CompletableOnSubscribe it deletes
 * users/{userId}/favors/{favoriteId} in Firestore and signals the emitter through dispatchers
 * tagged 7. As an Action it updates the shared FavoritesCacheManager under its write lock, prunes
 * the FavoritesStore page cursors the removal invalidates, and queues a FavoriteDeleteTask on the
 * cache executor.
 */
package com.chat.chinadating.Favorite;

import android.content.SharedPreferences;

import callbacks.CacheListener;
import app.chat.handlers.FailureDispatcher;
import app.listeners.TaskSuccessDispatcher;

import io.reactivex.rxjava3.core.CompletableEmitter;

import io.reactivex.rxjava3.functions.Action;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

// Deletes a favorite on the server and, as an action, removes it from the local
// caches and drops the stored page cursors from its chunk onward.
public final class FavoriteRemoveTask implements CompletableOnSubscribe, Action {

    public final FavoritesStore repository;
    public final String favoriteId;

    public FavoriteRemoveTask(FavoritesStore repository, String favoriteId) {
        this.repository = repository;
        this.favoriteId = favoriteId;
    }

    @Override
    public void subscribe(CompletableEmitter observer) {
        FavoritesCacheManager cache = repository.cache;
        cache.firestore.collection("users").document(cache.userId)
            .collection("favors").document(favoriteId)
            .delete()
            .addOnSuccessListener(new TaskSuccessDispatcher(observer, 7))
            .addOnFailureListener(new FailureDispatcher(observer, 7));
    }

    @Override
    public void run() {
        FavoritesStore repo = this.repository;
        String fId = favoriteId;
        FavoritesCacheManager cache = repo.cache;

        cache.deletedIds.add(fId);
        cache.writeLock.lock();
        int chunkIndex;
        try {
            cache.favoriteCache.remove(fId);
            cache.seenIds.remove(fId);

            // pageIndex maps a favorite id to its chunk of 30; removing the entry also yields that
            // chunk, or null when the id was never indexed.
            Integer chunkIdx = (Integer) ((ConcurrentHashMap) cache.pageIndex.get()).remove(fId);
            chunkIndex = chunkIdx != null ? chunkIdx : -1;

            // Only the known chunk is scanned: chunk 2 gives offsets 60 to min(90, size). An
            // unindexed id scans the whole list from 0.
            int offset = chunkIdx != null ? chunkIdx * 30 : 0;
            int endOffset = chunkIdx != null
                    ? Math.min(offset + 30, cache.favorites.size())
                    : cache.favorites.size();

            for (int i = offset; i < endOffset; i++) {
                FavoriteRecord r = (FavoriteRecord) cache.favorites.get(i);
                if (r != null && r.id.equals(fId)) {
                    // Only the first match is removed; the break also stops iteration over indexes
                    // that shifted down after the removal.
                    cache.favorites.remove(i);
                    break;
                }
            }

            cache.favoriteCount.set(cache.favorites.size());
            // Records after the removed one move up by one, so the index is rebuilt from the
            // affected chunk onward, or from 0 when the chunk was unknown.
            cache.reindexFrom(chunkIdx != null ? chunkIdx : 0);
        } finally {
            cache.writeLock.unlock();
        }

        if (chunkIndex >= 0) {
            CacheListener listener = cache.listenerRegistration;
            if (listener != null) {
                FavoritesStore store = (FavoritesStore) listener.owner;
                Iterator iterator = store.pageValues.entrySet().iterator();
                SharedPreferences.Editor editor = null;
                while (iterator.hasNext()) {
                    int page = (Integer) ((Map.Entry) iterator.next()).getKey();
                    // A page's cursor marks the end of its chunk, so removing from chunk k shifts
                    // chunks k and later; their cursors are dropped from memory and preferences
                    // while earlier pages keep theirs. Example: chunkIndex 1 keeps page 0 and
                    // drops pages 1, 2 and beyond.
                    if (page >= chunkIndex) {
                        iterator.remove();
                        if (editor == null) {
                            editor = store.prefs.edit();
                        }
                        editor.remove(String.valueOf(page));
                    }
                }
                Iterator cursorIterator = store.cursorKeys.entrySet().iterator();
                while (cursorIterator.hasNext()) {
                    // Unsaved cursors for the same pages are dropped too, so a later flushCursors
                    // cannot write them back.
                    if (((Integer) ((Map.Entry) cursorIterator.next()).getKey()).intValue() >= chunkIndex) {
                        cursorIterator.remove();
                    }
                }
                if (editor != null) {
                    editor.apply();
                }
            }
        }

        if (!cache.executor.isShutdown()) {
            cache.executor.execute(new FavoriteDeleteTask(cache, fId, 0));
        }
    }
}
