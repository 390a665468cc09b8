/*
 * Runs one of three background jobs picked by an operation code: 0 wraps the same manager and id
 * in a new operation-1 task and hands that on, 1 records a deleted love id and removes its stored
 * copies, and any other code fetches user documents for a set of ids and passes the results to
 * LovesUserInfoUpdater on the manager's I/O executor. Target and payload are cast by operation, so
 * the constructor arguments must match the code: a LovesCacheManager and a String id for 0 and 1,
 * a LovesRepository and a HashSet of ids otherwise.
 */
package com.chat.chinadating.Loves;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.chat.DiskCache;

public final class LovesBackgroundTask implements Runnable {
    public final int operation;
    public final Object target;
    public final Object payload;

    public LovesBackgroundTask(Object obj, Serializable serializable, int operation) {
        this.operation = operation;
        this.target = obj;
        this.payload = serializable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LovesCacheManager lovesCacheManager;
        SharedPreferences sharedPreferences;

        switch (this.operation) {
            case 0:
                LovesDateComparator comparator = LovesCacheManager.LIKES_ORDER;
                LovesCacheManager lovesCacheManager2 = (LovesCacheManager) this.target;
                com.bumptech.glide.d_2.z(new LovesBackgroundTask(lovesCacheManager2, (String) this.payload, 1));
                return;

            case 1:
                String str = (String) this.payload;
                lovesCacheManager = (LovesCacheManager) this.target;
                sharedPreferences = lovesCacheManager.lovePrefs;
                Set<String> set = lovesCacheManager.deletedIds;
                try {
                    // The id joins the in-memory set first, then a copy of the whole set is
                    // written under deleted_ids, replacing the previously stored set.
                    set.add(str);
                    sharedPreferences.edit().putStringSet("deleted_ids", new HashSet(set)).apply();
                } catch (Exception ignored) {
                }

                // The love's saved entry is removed under the same love_ key from preferences and,
                // when one exists, from the disk cache.
                sharedPreferences.edit().remove("love_" + str).apply();

                DiskCache disk = lovesCacheManager.mmapStore;
                if (disk != null) {
                    try {
                        disk.remove("love_" + str);
                    } catch (Exception ignored) {
                    }
                }
                return;

            default:
                LovesRepository lovesRepository = (LovesRepository) this.target;
                Set<String> set2 = (Set<String>) this.payload;
                try {
                    ArrayList arrayList = new ArrayList();
                    lovesCacheManager = lovesRepository.cacheManager;

                    // One Firestore get per id, in the set's iteration order; LovesUserInfoUpdater
                    // walks the same set to pair each task with its id.
                    for (String id : set2) {
                        arrayList.add(lovesCacheManager.firestore
                                .collection("users")
                                .document(id)
                                .get());
                    }

                    // whenAllComplete finishes once every get has ended, whether or not each
                    // succeeded, so the updater sees all results together.
                    Tasks.whenAllComplete(arrayList).addOnCompleteListener(
                            lovesCacheManager.ioExecutor,
                            new LovesUserInfoUpdater(lovesRepository, (HashSet) set2, arrayList)
                    );

                } catch (Exception ignored) {
                }
        
                return;
        }
    }
}
