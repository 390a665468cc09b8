/*
 * Runs one of three background jobs chosen by kind, with obj1 and obj2 typed to match the kind.
 * Kind 0 takes a cache manager and a user id and passes a kind 1 task to d_2.z. Kind 1 records the
 * id as deleted and drops its stored block. Any other kind takes a repository and a set of ids and
 * fetches those users from Firestore.
 */
package com.chat.chinadating.Blocks;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Tasks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.chat.DiskCache;

public final class BlocksTask implements Runnable {

    public final Object obj1;
    /**
     * A String user id for kinds 0 and 1, and a HashSet of ids otherwise.
     */
    public final Object obj2;
    public final int kind;

    public BlocksTask(Object obj1, Serializable obj2, int kind) {
        this.obj1 = obj1;
        this.obj2 = obj2;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object arg1 = this.obj1;
        Object arg2 = this.obj2;
        switch (this.kind) {
            case 0: {
                    int f = BlocksCacheManager.DEFAULT_FLAGS;
                BlocksCacheManager mgr = (BlocksCacheManager) arg1;
                mgr.getClass();
                com.bumptech.glide.d_2.z(new BlocksTask(mgr, (String) arg2, 1));
                break;
            }
            case 1: {
                // Marks the id as deleted and drops its stored block entry
                String userId = (String) arg2;
                BlocksCacheManager mgr = (BlocksCacheManager) arg1;
                SharedPreferences prefs = mgr.blockPrefs;
                Set deleted = mgr.deletedIds;
                try {
                    deleted.add(userId);
                    // A copy is stored so later changes to deletedIds do not reach the set handed
                    // to the editor. A failure here does not stop the removals below.
                    prefs.edit().putStringSet("deleted_ids", new HashSet<>(deleted)).apply();
                } catch (Exception ignored) {
                }
                // The entry is removed from preferences and from the disk cache under the same
                // block_ key.
                prefs.edit().remove("block_" + userId).apply();
                DiskCache diskCache = mgr.diskCache;
                if (diskCache != null) {
                    try {
                        diskCache.remove("block_" + userId);
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            default: {
                // Fetches the user documents for the given ids and hands them to the sync listener
                Set ids = (Set) arg2;
                BlocksRepository repo = (BlocksRepository) arg1;
                repo.getClass();
                try {
                    ArrayList tasks = new ArrayList<>();
                    Iterator iterator = ids.iterator();
                    while (iterator.hasNext()) {
                        BlocksCacheManager cache = repo.cache;
                        String id = (String) iterator.next();
                        // One get per id, all started before any result is awaited.
                        tasks.add(cache.firestore.collection("users").document(id).get());
                    }
                    BlocksCacheManager cache = repo.cache;
                    // whenAllComplete fires after every get finishes, failed or not, so the
                    // listener sees every result, and it runs on ioExecutor. The ids must be a
                    // HashSet for the cast.
                    Tasks.whenAllComplete(tasks).addOnCompleteListener(cache.ioExecutor,
                            new BlockUserSyncListener(repo, (HashSet) ids, tasks));
                } catch (Exception ignored) {
                }
                break;
            }
        }
    }
}
