/*
 * Removes one nope, both remotely and from the local cache. subscribe, as a Completable source,
 * deletes the document for userId under the current user's nopes collection in Firestore and
 * reports success or failure to the emitter. run updates the local state: it marks the id deleted
 * and removes the entry from the cache maps and the ordered list under the write lock. It then
 * drops page cursors that may now point at shifted data, and finally schedules the persistent
 * removal through a kind 0 CacheOperationTask.
 */
package com.chat.chinadating.Nopes;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

import io.reactivex.rxjava3.core.CompletableEmitter;

import io.reactivex.rxjava3.functions.Action;

import app.chat.handlers.FailureDispatcher;

import callbacks.CacheListener;

import app.listeners.TaskSuccessDispatcher;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class NopeDeleteTask implements CompletableOnSubscribe, Action {

    public final NopesRepository repository;
    public final String userId;

    public NopeDeleteTask(NopesRepository repository, String userId) {
        this.repository = repository;
        this.userId = userId;
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        NopesCacheManager cache = this.repository.cache;
        FirebaseFirestore firestore = cache.firestore;
        CollectionReference collRef = firestore.collection("users");

        String cacheUserId = cache.userId;
        DocumentReference userDoc = collRef.document(cacheUserId);
        CollectionReference nopesDoc = userDoc.collection("nopes");
        // The path is users/{cache.userId}/nopes/{userId}.
        DocumentReference nopeEntry = nopesDoc.document(userId);

        Task removeOp = nopeEntry.delete();
        // These listeners forward the delete result to the emitter, so the Completable completes
        // or fails with the Firestore task.
        TaskSuccessDispatcher success = new TaskSuccessDispatcher(emitter, 12);
        Task withSuccessDispatcher = removeOp.addOnSuccessListener(success);
        FailureDispatcher failure = new FailureDispatcher(emitter, 7);
        withSuccessDispatcher.addOnFailureListener(failure);
    }

    @Override
    public void run() {
        NopesRepository repository = this.repository;

        String userId = this.userId;
        NopesCacheManager cache = repository.cache;
        Set deletedIds = cache.deletedIds;
        // The id is marked deleted before the lock is taken.
        deletedIds.add(userId);

        cache.writeLock.lock();

        // page the removed entry was on, or -1 if it was not indexed
        int start;

        try {
             Integer pageIdx;

             cache.nopeCache.remove(userId);

             Set seenIds = cache.seenIds;
             seenIds.remove(userId);

             // indexMap maps a user id to the page that holds it, so removing the id here also
             // yields that page.
             Object indexMapObj = cache.indexMap.get();
             ConcurrentHashMap indexMap = (ConcurrentHashMap) indexMapObj;
             Object indexValObj = indexMap.remove(userId);
             pageIdx = (Integer) indexValObj;

             start = -1;
             if (pageIdx != null) {
                 start = pageIdx.intValue();
             }

             int startIndex;
             int endIndex;

             // pages hold 30 entries; search only the indexed page when known
             if (pageIdx == null) {
                 startIndex = 0;
                 List nopeList = cache.nopeList;
                 endIndex = nopeList.size();
             } else {
                 int rawStart = pageIdx.intValue();
                 startIndex = rawStart * 30;

                 int endRaw = startIndex + 30;
                 List nopeList2 = cache.nopeList;
                 int listSize = nopeList2.size();

                 if (listSize >= endRaw) {
                     endIndex = endRaw;
                 } else {
                     endIndex = listSize;
                 }
             }

             // Only the first matching entry is removed; if none matches, the list is unchanged.
             while (endIndex > startIndex) {
                 List listSnapshot = cache.nopeList;
                 Object rawElement = listSnapshot.get(startIndex);

                 if (rawElement != null) {
                     CacheEntry entry = (CacheEntry) rawElement;
                     if ( entry.userId.equals(userId) ) {
                         List mutableList = cache.nopeList;
                         mutableList.remove(startIndex);
                         break;
                     }
                 }

                 startIndex = startIndex + 1;
             }

             int listSize = cache.nopeList.size();
             cache.size.set(listSize);

             // Indexes are rebuilt from the affected page onward, or from page 0 when the page was
             // unknown, because the removal shifts every later entry down by one.
             cache.reindexFrom(pageIdx != null ? pageIdx.intValue() : 0);

        } finally {
            cache.writeLock.unlock();
        }

        // Cursors are dropped only when the page was known; with start at -1 they are kept.
        if (start >= 0) {
             CacheListener listener = cache.listener;

             if (listener != null) {
                 NopesRepository repo = (NopesRepository) listener.owner;

                 // drop page cursors from the affected page onwards
                 Map pageCursors = repo.pageCursors;
                 Set entrySet = pageCursors.entrySet();
                 Iterator iterator = entrySet.iterator();
                 SharedPreferences.Editor prefsEditor = null;

                 while ( iterator.hasNext() ) {
                      Map.Entry entry = (Map.Entry) iterator.next();
                      int page = ((Integer) entry.getKey()).intValue();

                      // Pages from start onward now begin at different entries, so their cursors
                      // are removed from memory and from prefs. In prefs each cursor is stored
                      // under its page number as a string, the form CacheLoader parses back. For
                      // example, with start 2, pages 2 and 3 go and pages 0 and 1 stay.
                      if (page >= start) {
                          iterator.remove();

                          // The editor is created only when something is removed, and it is
                          // applied once after both maps are pruned.
                          if (prefsEditor == null) {
                              SharedPreferences prefs = repo.prefs;
                              prefsEditor = prefs.edit();
                          }

                          String pageStr = String.valueOf(page);
                          prefsEditor.remove(pageStr);
                      }
                 }

                 Map pendingCursors = repo.pendingCursors;
                 Set pendingEntrySet = pendingCursors.entrySet();
                 Iterator pendingIterator = pendingEntrySet.iterator();

                 while ( pendingIterator.hasNext() ) {
                       Map.Entry pendingEntry = (Map.Entry) pendingIterator.next();
                       int pendingPage = ((Integer) pendingEntry.getKey()).intValue();

                       if (pendingPage >= start) {
                           pendingIterator.remove();
                       }
                 }

                 if (prefsEditor != null) {
                     prefsEditor.apply();
                 }
             }
        }

        NopesCacheManager finalCache = cache;

        boolean shutdownFlag = finalCache.executor.isShutdown();

        // The persistent removal from prefs and disk cache is skipped once the executor is shut
        // down.
        if (shutdownFlag == false) {
             CacheOperationTask task = new CacheOperationTask(finalCache, userId, 0);

             finalCache.executor.execute(task);
        }
    }
}
