/*
 * Supplies two steps of the repository's loading pipeline as RxJava callbacks. run restores saved
 * page cursors from the repository's SharedPreferences and then blocks until the cache manager
 * signals that its disk load is done; it marks the repository initialized only if that happens in
 * time. apply turns a Firestore query result into newly added cache entries and schedules a
 * background lookup of profile data for any entries that lack it.
 */
package com.chat.chinadating.Nopes;

import android.content.SharedPreferences;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class CacheLoader implements Action, Function {

    public final NopesRepository repository;

    public CacheLoader(NopesRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() throws InterruptedException {
        NopesRepository repoInstance = this.repository;

        try {
            SharedPreferences prefs = repoInstance.prefs;
            Map all = prefs.getAll();
            Set entrySet = all.entrySet();
            Iterator iterator = entrySet.iterator();

            while ( iterator.hasNext() ) {
                Object obj = iterator.next();
                Map.Entry entry = (Map.Entry) obj;

                try {
                     String keyString = (String) entry.getKey();
                     // Preference keys are page numbers; a non-numeric key throws here, and the
                     // catch below skips that entry.
                     int keyInt = Integer.parseInt(keyString);
                     Object value = entry.getValue();

                      if (value instanceof String) {
                          // Only string values are parsed into cursors, and a null result from
                          // parseCursor is not stored.
                          Comparable cursor = NopesRepository.parseCursor( (String) value );
                          if (cursor != null) {
                              repoInstance.pageCursors.put(keyInt, cursor);
                          }
                      }
                } catch (Exception ex) {
                }
            }

        } catch (Exception ex) {}

        NopesCacheManager cache = repoInstance.cache;
        CountDownLatch wait = cache.readyLatch;
        long awaitTimeout = 3L;
        TimeUnit unit = TimeUnit.SECONDS;
        // readyLatch is counted down when CacheTask finishes its disk load; if that takes longer
        // than 3 seconds, await returns false and initialized stays unset.
        boolean success = wait.await(awaitTimeout, unit);

        if (success) {
            repoInstance.initialized.set( true );
        }
    }

    @Override
    public Object apply(Object input) {
        QuerySnapshot qs = (QuerySnapshot) input;

        List<DocumentSnapshot> docs = qs.getDocuments();
        boolean empty = docs.isEmpty();

        NopesRepository repository = this.repository;

        if (empty == true) {
              return Collections.emptyList();
        }

        NopesRepository docRepo = repository;
        NopesCacheManager cache = repository.cache;
        // addSnapshots returns only the entries it added, and that list is what this function
        // emits.
        ArrayList added = cache.addSnapshots(docs);

        // fetch profile data for nopes whose user info is missing
        HashSet missing = docRepo.missingUserIds(added);
        if ( !missing.isEmpty() ) {
            boolean isShutdown = cache.executor.isShutdown();

            if (isShutdown == false && !missing.isEmpty()) {
                // Kind 2 reaches the default branch of CacheOperationTask, which fetches the users
                // documents for these ids; no task is submitted once the executor is shut down.
                CacheOperationTask task = new CacheOperationTask(docRepo, missing, 2);
                cache.executor.submit(task);
            }
        }

        return added;
    }

}
