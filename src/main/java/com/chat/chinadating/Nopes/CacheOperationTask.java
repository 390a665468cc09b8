/*
 * Runs background cache maintenance chosen by kind. Kind 0 wraps the same user id in a kind 1 task
 * and hands it to d_2.z. Kind 1 forgets a deleted user locally: it records the id in the deleted
 * set and removes its stored entry from preferences and from the disk cache. Any other kind
 * fetches the users documents for a set of ids and passes all results to UserInfoBatchListener
 * once every fetch has finished. Each case casts target and payload to its own types, so callers
 * must pair them to match the kind.
 */
package com.chat.chinadating.Nopes;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import app.chat.DiskCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CacheOperationTask implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;

    public CacheOperationTask(Object target, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object repo = this.target;
        Object payloadValue = this.payload;

        switch (this.kind) {
            case 0: {
                NopesCacheManager mgr = (NopesCacheManager) repo;
                String userId = (String) payloadValue;

                com.bumptech.glide.d_2.z(new CacheOperationTask(mgr, userId, 1));
                return;
            }

            case 1: {
                String userId = (String) payloadValue;
                NopesCacheManager mgr = (NopesCacheManager) repo;

                SharedPreferences nopePrefs = mgr.nopePrefs;
                Set idSet = mgr.deletedIds;
                try {
                    idSet.add(userId);
                    // A copy of the set is stored so that later additions to deletedIds do not
                    // alter the set handed to the editor; a failure here does not stop the removal
                    // steps below.
                    nopePrefs.edit().putStringSet("deleted_ids", new HashSet(idSet)).apply();
                } catch (Exception ex) {}

                StringBuilder sb = new StringBuilder();
                sb.append("nope_");
                sb.append(userId);
                // Entries are keyed as "nope_" plus the user id, both in nopePrefs and in the disk
                // cache.
                String entryKey = sb.toString();
                SharedPreferences.Editor editor = nopePrefs.edit();
                editor.remove(entryKey);
                editor.apply();

                DiskCache diskCache = mgr.diskCache;

                if (diskCache != null) {
                    try {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("nope_");
                        sb2.append(userId);
                        diskCache.remove(sb2.toString());
                    } catch (Exception ex) {}
                }

                return;
            }

            default: {
                Set userIds = (Set) payloadValue;
                NopesRepository repo2 = (NopesRepository) repo;

                try {
                    // Fetches are added in the set's iteration order; UserInfoBatchListener walks
                    // the same set and matches results to ids by position, so the set must not
                    // change before it runs.
                    ArrayList taskList = new ArrayList();
                    Iterator iter = userIds.iterator();

                    while (iter.hasNext()) {
                        String id = (String) iter.next();

                        NopesCacheManager cm = repo2.cache;
                        FirebaseFirestore firestore = cm.firestore;

                        CollectionReference usersRef = firestore.collection("users");
                        DocumentReference docRef = usersRef.document(id);

                        Task getTask = docRef.get();
                        taskList.add(getTask);
                    }

                    NopesCacheManager executorHolder = repo2.cache;
                    Executor executor = executorHolder.executor;

                    // The payload must be a HashSet, because the listener takes one.
                    UserInfoBatchListener listener = new UserInfoBatchListener(repo2, (HashSet) userIds, taskList);
                    // whenAllComplete finishes even when some fetches fail, so one failed fetch
                    // does not keep the listener from running; the listener runs on the cache
                    // executor and checks each task's success itself.
                    Task resultAggregator = Tasks.whenAllComplete(taskList);
                    resultAggregator.addOnCompleteListener(executor, listener);

                } catch (Exception ex) {}
                return;
            }
        }
    }
}
