/*
 * Removes one love in two stages. As a CompletableOnSubscribe it deletes the document at
 * users/{userId}/loves/{id} in Firestore and reports success or failure to the emitter. As an
 * Action it removes the id from the manager's in-memory cache, list and index under the write
 * lock, drops page cursors from the affected page onward, and queues removal of the stored copies.
 */
package com.chat.chinadating.Loves;

import android.content.SharedPreferences;

import callbacks.CacheListener;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

import io.reactivex.rxjava3.core.CompletableEmitter;

import io.reactivex.rxjava3.functions.Action;

import app.chat.handlers.FailureDispatcher;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.listeners.TaskSuccessDispatcher;

public final class LovesRemoveTask implements CompletableOnSubscribe, Action {
    public final LovesRepository owner;
    public final String loveId;

    public LovesRemoveTask(LovesRepository repository, String str) {
        this.owner = repository;
        this.loveId = str;
    }

    @Override
    public final void subscribe(CompletableEmitter emitter) {
        LovesRepository repository = this.owner;
        String str = this.loveId;
        LovesCacheManager manager = repository.cacheManager;
        manager.firestore.collection("users").document(manager.userId).collection("loves").document(str).delete().addOnSuccessListener(new TaskSuccessDispatcher(emitter, 9)).addOnFailureListener(new FailureDispatcher(emitter, 7));
    }

    @Override
    public final void run() {
        int start;
        int end;
        LovesRepository repository = this.owner;
        String str = this.loveId;
        LovesCacheManager manager = repository.cacheManager;
        // The id is marked deleted before the lock is taken; LovesBackgroundTask adds it again
        // when it saves the set.
        manager.deletedIds.add(str);
        manager.writeLock.lock();
        int removedPage = -1;
        try {
            manager.loveCache.remove(str);
            manager.seenIds.remove(str);
            // The index maps an id to its page number, with 30 entries per page, so page 2 covers
            // list positions 60 to 89.
            Integer num = (Integer) ((ConcurrentHashMap) manager.indexRef.get()).remove(str);
            if (num != null) {
                removedPage = num.intValue();
                start = num.intValue() * 30;
            } else {
                start = 0;
            }
            // With a known page the search covers only that page's range, clipped to the list
            // size; with none, the whole list is scanned from 0.
            if (num != null) {
                end = Math.min(start + 30, manager.loves.size());
            } else {
                end = manager.loves.size();
            }
            // Search only the page the entry was indexed on, or everything if unknown
            while (start < end) {
                LovesCacheEntry lovesCacheEntry = (LovesCacheEntry) manager.loves.get(start);
                if (lovesCacheEntry != null && lovesCacheEntry.loveId.equals(str)) {
                    // Only the first match is removed; later entries shift down by one, which is
                    // why indexing is rebuilt from this page on.
                    manager.loves.remove(start);
                    break;
                }
                start++;
            }
            manager.listSize.set(manager.loves.size());
            // reindexFrom starts at the page the id was on, or at 0 when the id wasn't indexed.
            manager.reindexFrom(num != null ? num.intValue() : 0);
        } finally {
            manager.writeLock.unlock();
        }
        // removedPage stays -1 when the id had no index entry, and then no cursors are touched.
        if (removedPage >= 0) {
            CacheListener cacheListener = manager.listenerRegistration;
            if (cacheListener != null) {
                // Cursors from the affected page onward are no longer valid
                LovesRepository lovesRepository = (LovesRepository) cacheListener.owner;
                Iterator it = lovesRepository.pageCursors.entrySet().iterator();
                SharedPreferences.Editor editor = null;
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    int intValue = ((Integer) entry.getKey()).intValue();
                    // Cursors for the removed page and every later one are dropped from memory and
                    // from the repository's preferences, whose keys are page numbers written as
                    // strings.
                    if (intValue >= removedPage) {
                        it.remove();
                        if (editor == null) {
                            editor = lovesRepository.prefs.edit();
                        }
                        editor.remove(String.valueOf(intValue));
                    }
                }
                Iterator it2 = lovesRepository.pendingCursors.entrySet().iterator();
                while (it2.hasNext()) {
                    if (((Integer) ((Map.Entry) it2.next()).getKey()).intValue() >= removedPage) {
                        it2.remove();
                    }
                }
                // Preferences are edited only when at least one saved cursor was removed.
                if (editor != null) {
                    editor.apply();
                }
            }
        }
        // Stored copies are removed off this thread through an operation-0 LovesBackgroundTask;
        // nothing is queued once the I/O executor is shut down.
        if (!manager.ioExecutor.isShutdown()) {
            manager.ioExecutor.execute(new LovesBackgroundTask(manager, str, 0));
        }
    }
}
