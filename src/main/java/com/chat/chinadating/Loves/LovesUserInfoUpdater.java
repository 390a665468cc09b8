/*
 * Handles the combined result of the per-user Firestore reads started by LovesBackgroundTask. For
 * each id it reads user_name and user_thumb from the user document, queues a merge of the
 * non-empty values into the matching love document, and updates the cache manager's copy, filling
 * a field not taken from the server from cached user data. One batch commit covers every changed
 * id, and CompleteHandler receives the repository and the set of ids written.
 */
package com.chat.chinadating.Loves;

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

import app.listeners.CompleteHandler;

import storage.UserData;

public final class LovesUserInfoUpdater implements OnCompleteListener {
    public final LovesRepository owner;
    public final Set ids;
    /**
     * Holds the read tasks in the order the id set was walked when they were made; this loop walks
     * the same set to pair them.
     */
    public final List tasks;

    public LovesUserInfoUpdater(LovesRepository repository, HashSet hashSet, ArrayList arrayList) {
        this.owner = repository;
        this.ids = hashSet;
        this.tasks = arrayList;
    }

    @Override
    public final void onComplete(Task task) {
        LovesRepository repository = this.owner;
        LovesCacheManager manager = repository.cacheManager;

        final WriteBatch writeBatch = manager.firestore.batch();

        final HashSet hashSet = new HashSet();

        int changed = 0;
        int index = 0;

        // Tasks were created in the iteration order of the id set
        for (final String id : (Set<String>) ids) {

            // index moves on once per id whether or not its read succeeded, keeping ids and tasks
            // in step.
            int nextIndex = index + 1;

            Task userTask = (Task) tasks.get(index);

            // A failed read, a result that isn't a document, or a missing document leaves that id
            // unchanged.
            if (userTask.isSuccessful()) {
                final Object result = userTask.getResult();

                if (result instanceof DocumentSnapshot) {
                    final DocumentSnapshot documentSnapshot = (DocumentSnapshot) result;

                    if (documentSnapshot.exists()) {
                        String userName = documentSnapshot.getString("user_name");

                        String userThumb = documentSnapshot.getString("user_thumb");

                        if (!TextUtils.isEmpty(userName) || !TextUtils.isEmpty(userThumb)) {
                            HashMap hashMap = new HashMap();

                            if (!TextUtils.isEmpty(userName)) {
                                hashMap.put("user_name", userName);
                            }

                            // A user_thumb equal to "thumb" is not written, so a document with no
                            // name and only that thumb adds nothing and its id is skipped.
                            if (!TextUtils.isEmpty(userThumb) && !userThumb.equals("thumb")) {
                                hashMap.put("user_thumb", userThumb);
                            }

                            if (!hashMap.isEmpty()) {
                                // SetOptions.merge writes only these fields and leaves the rest of
                                // the love document as it is.
                                writeBatch.set(manager.firestore.collection("users").document(manager.userId).collection("loves").document(id), hashMap, SetOptions.merge());

                                hashSet.add(id);

                                // For the local update, a field not taken from the server falls
                                // back to the cached UserData, or null when there is none; name
                                // "A" with thumb "thumb" becomes "A" with the cached thumb.
                                UserData userData = (UserData) manager.userCache.get(id);

                                if (TextUtils.isEmpty(userName)) {
                                    if (userData != null) {
                                        userName = userData.name;
                                    } else {
                                        userName = null;
                                    }
                                }

                                if (TextUtils.isEmpty(userThumb) || userThumb.equals("thumb")) {
                                    if (userData != null) {
                                        userThumb = userData.thumb;
                                    } else {
                                        userThumb = null;
                                    }
                                }

                                manager.updateUserInfo(id, userName, userThumb);

                                changed = 1;
                            }
                        }
                    }
                }
            }

            index = nextIndex;
        }

        // Nothing is committed when no id changed; the handler gets its own copy of the changed
        // ids.
        if (changed != 0) {
            HashSet hashSet2 = new HashSet(hashSet);
            writeBatch.commit().addOnCompleteListener(new CompleteHandler(7, repository, hashSet2));
        }
    }
}
