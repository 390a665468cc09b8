/*
 * Removes one reported post by id. As a CompletableOnSubscribe it deletes a Firestore document and
 * reports the outcome to the emitter through the success and failure dispatchers. In mode 1 that
 * document is the post itself; otherwise it is the post's entry under reports/post/reports. As an
 * Action it drops the id from the local cache: it records the id as deleted, takes it out of the
 * caches, the post list and the page index under the write lock, and rebuilds the index. It then
 * discards saved page cursors from the affected page onward and queues a DeleteIdTask.
 */
package com.chat.chinadating.Reports;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.TaskSuccessDispatcher;
import app.listeners.PageCursor;
import app.chat.handlers.FailureDispatcher;
import io.reactivex.rxjava3.core.CompletableEmitter;
import io.reactivex.rxjava3.core.CompletableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;

public final class ReportRemovalTask implements Action, CompletableOnSubscribe {
    public final ReportedPostsLoader manager;
    public final String postId;
    public final int mode;

    public ReportRemovalTask(ReportedPostsLoader manager, String postId, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.postId = postId;
    }

    @Override
    public void subscribe(CompletableEmitter observer) {
        switch (mode) {
            case 1:
                manager.cacheManager.firestore.collection("posts").document(postId).delete()
                        .addOnSuccessListener(new TaskSuccessDispatcher(observer, 2))
                        .addOnFailureListener(new FailureDispatcher(observer, 7));
                break;

            default:
                manager.cacheManager.firestore.collection("reports").document("post").collection("reports").document(postId).delete()
                        .addOnSuccessListener(new TaskSuccessDispatcher(observer, 1))
                        .addOnFailureListener(new FailureDispatcher(observer, 7));
                break;
        }
    }

    @Override
    public void run() {
        ReportedPostsLoader manager = this.manager;
        String id = postId;
        RedportedPostsCacheManager cacheManager = manager.cacheManager;
        cacheManager.deletedIds.add(id);
        cacheManager.writeLock.lock();
        int targetPage = -1;
        try {
            cacheManager.postCache.remove(id);
            cacheManager.seenIds.remove(id);
            ConcurrentHashMap idsMap = (ConcurrentHashMap) cacheManager.indexRef.get();
            Integer page = (Integer) idsMap.remove(id);
            // When the page is known, only that page's slice is searched. Page 2 covers positions
            // 60 to 89, capped at the list size. An unknown page scans the whole list.
            int from = 0, to;
            if (page != null) {
                targetPage = page;
                from = targetPage * 30;
            }
            // A known page limits the search to its 30 entries
            if (page != null) {
                to = Math.min(from + 30, cacheManager.posts.size());
            } else {
                to = cacheManager.posts.size();
            }
            for (int i = from; i < to; i++) {
                CachedPostEntry cp = (CachedPostEntry) cacheManager.posts.get(i);
                // Only the first match is removed, and the break stops the loop right after remove
                // shifts the later entries.
                if (cp != null && cp.key.equals(id)) {
                    cacheManager.posts.remove(i);
                    break;
                }
            }
            // cachedCount follows the new list size. The index is rebuilt from the affected page,
            // or from 0 when the page was unknown, because every later entry moved down by one.
            cacheManager.cachedCount.set(cacheManager.posts.size());
            cacheManager.rebuildIndexFrom(page != null ? page : 0);
        } finally {
            cacheManager.writeLock.unlock();
        }
        // Cursors are dropped only when the post's page was known. The cursors for that page and
        // every later page are removed from memory and from SharedPreferences, whose keys are page
        // numbers as strings.
        if (targetPage >= 0) {
            PageCursor pageCursor = cacheManager.cursor;
            if (pageCursor != null) {
                ReportedPostsLoader m = (ReportedPostsLoader) pageCursor.target;
                SharedPreferences.Editor editor = null;
                Iterator<?> iter = m.activeKeys.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, ?> entry = (Map.Entry<Integer, ?>) iter.next();
                    if (entry.getKey() >= targetPage) {
                        iter.remove();
                        // The editor is created only when the first cursor is removed, so nothing
                        // is written when no cursor matches. apply() saves asynchronously.
                        if (editor == null) {
                            editor = m.prefs.edit();
                        }
                        editor.remove(String.valueOf(entry.getKey()));
                    }
                }
                // Unsaved cursors for the same pages are discarded from dirtyCursors as well.
                Iterator<?> dIter = m.dirtyCursors.entrySet().iterator();
                while (dIter.hasNext()) {
                    Map.Entry<Integer, ?> entry = (Map.Entry<Integer, ?>) dIter.next();
                    if (entry.getKey() >= targetPage) {
                        dIter.remove();
                    }
                }
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        // DeleteIdTask is queued only while the executor is still running.
        if (!cacheManager.executor.isShutdown()) {
            cacheManager.executor.execute(new DeleteIdTask(cacheManager, id, 0));
        }
    }
}
