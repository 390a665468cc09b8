/*
 * Deletes one comment. As a CompletableOnSubscribe, it issues the Firestore delete of
 * posts/{postId}/comments/{commentId} and routes success and failure to the emitter. As an Action,
 * run purges the id from the local caches under the write lock, drops the stored page cursors from
 * the page that held the comment onward, and then queues CommentDeleteTask2 on the cache executor.
 */
package com.chat.chinadating.Posts;

import app.listeners.TaskSuccessDispatcher;
import app.chat.handlers.FailureDispatcher;

import callbacks.CacheListener;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.core.CompletableEmitter;

public final class CommentDeleteTask implements Action, CompletableOnSubscribe {
    public final CommentsRepository repository;
    public final String commentId;

    public CommentDeleteTask(CommentsRepository repository, String commentId) {
        this.repository = repository;
        this.commentId = commentId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        CommentsCacheManager cm = repository.cache;
        cm.firestore.collection("posts").document(cm.postId).collection("comments").document(commentId).delete()
                .addOnSuccessListener(new TaskSuccessDispatcher(emitter, 13))
                .addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    @Override
    public void run() {
        CommentsCacheManager cm = repository.cache;
        // The id is recorded in deletedIds before the write lock is taken.
        cm.deletedIds.add(commentId);
        cm.writeLock.lock();
        // Stays -1 when the comment is not in the list, which skips the cursor invalidation below.
        int slot = -1;
        try {
            cm.commentCache.remove(commentId);
            cm.knownIds.remove(commentId);
            int size = cm.comments.size();
            for (int index = 0; index < size; index++) {
                CommentCacheEntry comment = (CommentCacheEntry) cm.comments.get(index);
                if (comment != null && comment.id.equals(commentId)) {
                    // Only the first match is removed, and the loop breaks at once, so the index
                    // shift after removal never matters.
                    cm.comments.remove(index);
                    // Pages hold 30 comments each
                    slot = index / 30;
                    break;
                }
            }
            // The total is reset to the list size even when no entry matched.
            cm.totalCount.set(cm.comments.size());
        } finally {
            cm.writeLock.unlock();
        }
        if (slot >= 0) {
            CacheListener listener = cm.listener;
            if (listener != null) {
                // Cursors of this page and every later page are no longer valid
                CommentsRepository owner = (CommentsRepository) listener.owner;
                // A page's cursor is the last document of that page, so removing an item shifts
                // every later page and makes those cursors stale.
                Iterator iterator = owner.cursors.entrySet().iterator();
                SharedPreferences.Editor editor = null;
                while (iterator.hasNext()) {
                    int page = (Integer) ((Map.Entry) iterator.next()).getKey();
                    if (page >= slot) {
                        iterator.remove();
                        if (editor == null) {
                            // The editor is created only once a key needs removing; preference
                            // keys are page numbers as strings, the same form persistCursors
                            // writes.
                            editor = owner.prefs.edit();
                        }
                        editor.remove(String.valueOf(page));
                    }
                }
                Iterator keyIterator = owner.cursorKeys.entrySet().iterator();
                while (keyIterator.hasNext()) {
                    // Pending serialized cursors are dropped as well, so persistCursors cannot
                    // write the stale pages back.
                    if (((Integer) ((Map.Entry) keyIterator.next()).getKey()).intValue() >= slot) {
                        keyIterator.remove();
                    }
                }
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        // Checking for shutdown first avoids a rejected execution.
        if (!cm.executor.isShutdown()) {
            cm.executor.execute(new CommentDeleteTask2(cm, commentId, 0));
        }
    }
}
