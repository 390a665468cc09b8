/*
 * Copies fresh profile names and thumbnails of blocked users back into the current user's block
 * list once the profile fetches report back. The repository's cache manager supplies the Firestore
 * handle, the user id and a local user cache, and the set of ids and the list of fetch tasks must
 * line up by position. Each usable profile becomes one merge write in a shared batch and one
 * update of the local cache. The batch is committed only when at least one entry changed, and the
 * committed ids go to a CompleteHandler together with the repository.
 */
package com.chat.chinadating.Blocks;

import app.listeners.CompleteHandler;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import storage.UserData;

public final class BlockUserSyncListener implements OnCompleteListener {
    public final BlocksRepository repository;
    public final Set ids;
    public final List tasks;

    public BlockUserSyncListener(BlocksRepository blocksRepository, HashSet set, ArrayList list) {
        this.repository = blocksRepository;
        this.ids = set;
        this.tasks = list;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        BlocksCacheManager blocksCacheManager = this.repository.cache;
        WriteBatch batchBuilder = blocksCacheManager.firestore.batch();
        HashSet hashSet = new HashSet();
        boolean updated = false;
        int index = 0;
        // Tasks are in the same order as the ids they were started for.
        for (String blockedId : (Set<String>) this.ids) {
            int nextIndex = index + 1;
            Task userTask = (Task) this.tasks.get(index);
            // A task that failed, or whose result is not an existing document, is skipped with no
            // write and no cache change.
            if (userTask.isSuccessful()) {
                Object result = userTask.getResult();
                if (result instanceof DocumentSnapshot) {
                    DocumentSnapshot documentSnapshot = (DocumentSnapshot) result;
                    if (documentSnapshot.exists()) {
                        String name = documentSnapshot.getString("user_name");
                        String thumb = documentSnapshot.getString("user_thumb");
                        // Empty strings count as missing. Example: name "Ann" with thumb "thumb"
                        // puts only user_name in the map, because the literal "thumb" is never
                        // written.
                        if (!TextUtils.isEmpty(name) || !TextUtils.isEmpty(thumb)) {
                            HashMap hashMap = new HashMap();
                            if (!TextUtils.isEmpty(name)) {
                                hashMap.put("user_name", name);
                            }
                            if (!TextUtils.isEmpty(thumb) && !thumb.equals("thumb")) {
                                hashMap.put("user_thumb", thumb);
                            }
                            if (!hashMap.isEmpty()) {
                                // A merge write changes only the fields in the map and leaves any
                                // other fields of users/{userId}/block/{blockedId} as they were.
                                batchBuilder.set(blocksCacheManager.firestore.collection("users").document(blocksCacheManager.userId).collection("block").document(blockedId), hashMap, SetOptions.merge());
                                hashSet.add(blockedId);
                                UserData userData = (UserData) blocksCacheManager.userCache.get(blockedId);
                                // Fields the profile did not supply fall back to the values
                                // already in the local user cache, so the local update keeps a
                                // known name or thumbnail. With no cached entry they become null.
                                if (TextUtils.isEmpty(name)) {
                                    name = userData != null ? userData.name : null;
                                }
                                if (TextUtils.isEmpty(thumb) || thumb.equals("thumb")) {
                                    thumb = userData != null ? userData.thumb : null;
                                }
                                blocksCacheManager.updateUser(blockedId, name, thumb);
                                updated = true;
                            }
                        }
                    }
                }
            }
            index = nextIndex;
        }
        // updated is true exactly when at least one write was added to the batch, so an empty
        // batch is never committed.
        if (updated) {
            HashSet committedIds = new HashSet(hashSet);
            batchBuilder.commit().addOnCompleteListener(new CompleteHandler(5, this.repository, committedIds));
        }
    }
}
