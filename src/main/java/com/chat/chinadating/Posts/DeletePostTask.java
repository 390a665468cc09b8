/*
 * Deletes one post. As a CompletableOnSubscribe it deletes the Firestore document and completes or
 * fails the emitter. As an Action it removes the post from local state: it marks the id as
 * deleted, then drops it from postCache, seenIds, the block index and the posts list under the
 * write lock. It then discards the page cursors from the affected block onward and queues a
 * RemovePostTask that persists the deletion.
 */
package com.chat.chinadating.Posts;

import app.chat.handlers.FailureDispatcher;
import app.listeners.TaskSuccessDispatcher;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import callbacks.CacheListener;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

import io.reactivex.rxjava3.functions.Action;

import io.reactivex.rxjava3.core.CompletableEmitter;

public final class DeletePostTask implements CompletableOnSubscribe, Action {

    public final UserPostsRepository repository;
    public final String postId;

    public DeletePostTask(UserPostsRepository repository, String postId) {
        this.repository = repository;
        this.postId = postId;
    }

    @Override
    public void run() {
        UserPostsRepository repo = repository;
        String id = postId;

        UserPostsCacheManager cache = repo.cache;
        // The id is added before the lock is taken, so it is marked as deleted even while other
        // work holds the lock.
        cache.deletedIds.add(id);
        cache.writeLock.lock();
        int startBlock = -1;
        try {
            cache.postCache.remove(id);
            cache.seenIds.remove(id);
            // The index maps a post id to its block of 30. With a known block only that block is
            // scanned: block 2 scans positions 60 to 89, capped at the list size. Without an index
            // entry the whole list is scanned.
            Integer block = cache.postsIndex.get().remove(id);
            startBlock = block != null ? block : -1;
            int start = block != null ? block * 30 : 0;
            int end = block != null ? Math.min(start + 30, cache.posts.size()) : cache.posts.size();
            for (int i = start; i < end; i++) {
                CachedPost post = cache.posts.get(i);
                if (post != null && post.key.equals(id)) {
                    // Only the first match is removed. Later posts shift down one place, which is
                    // why the index is rebuilt from the affected block, or from block 0 when the
                    // id was not indexed.
                    cache.posts.remove(i);
                    break;
                }
            }
            cache.postCount.set(cache.posts.size());
            cache.rebuildIndexFrom(block != null ? block : 0);
        } finally {
            cache.writeLock.unlock();
        }

        // Invalida los cursores de la página afectada y de las siguientes.
        if (startBlock >= 0) {
            CacheListener listener = cache.listener;
            if (listener != null) {
                // The owner is cast to UserPostsRepository; the repository constructor sets this
                // listener with itself as owner.
                UserPostsRepository target = (UserPostsRepository) listener.owner;
                SharedPreferences.Editor ed = null;
                // Every cursor whose page key is at or after the affected block is removed from
                // memory and from prefs. The editor is created only on the first removal and
                // applied once.
                Iterator<Map.Entry<Integer, Comparable>> it = target.pageCursors.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Comparable> entry = it.next();
                    Integer key = entry.getKey();
                    if (key >= startBlock) {
                        it.remove();
                        if (ed == null) {
                            ed = target.prefs.edit();
                        }
                        ed.remove(String.valueOf(key));
                    }
                }
                // Pending cursor keys for those pages are dropped too, so saveCursors cannot write
                // them back later.
                Iterator<Map.Entry<Integer, String>> pit = target.pendingCursors.entrySet().iterator();
                while (pit.hasNext()) {
                    Map.Entry<Integer, String> pe = pit.next();
                    if (pe.getKey() >= startBlock) {
                        pit.remove();
                    }
                }
                if (ed != null) {
                    ed.apply();
                }
            }
        }

        // The persistent removal runs on the executor and is skipped once the executor is shut
        // down.
        if (!cache.executor.isShutdown())
            cache.executor.execute(new RemovePostTask(cache, id, 0));
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        repository.cache.firestore
                .collection("posts")
                .document(postId)
                .delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 14))
                .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }
}
