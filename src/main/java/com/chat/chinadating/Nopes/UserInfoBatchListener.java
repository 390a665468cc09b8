/*
 * Handles the result of fetching users documents for nopes that lacked profile data. It runs once
 * all fetches have completed and pairs each id with its fetch task by position. For every existing
 * profile, it copies the name and thumbnail into the current user's nope document for that id,
 * using one merged write batch. The same values, with gaps filled from cached user data, are
 * pushed into the cache manager. When anything changed, the batch is committed and a
 * CompleteHandler receives the set of updated ids.
 */
package com.chat.chinadating.Nopes;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.WriteBatch;

import app.listeners.CompleteHandler;

import storage.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UserInfoBatchListener implements OnCompleteListener {

    public final Set ids;
    public final List tasks;
    public final NopesRepository repository;

    public UserInfoBatchListener(NopesRepository repository, HashSet ids, ArrayList futureList) {
        this.repository = repository;
        this.ids = ids;
        this.tasks = futureList;
    }

    @Override
    public final void onComplete(Task task) {
        // Task value irrelevant; tasks already completed
        NopesRepository repository = this.repository;

        NopesCacheManager cache = repository.cache;
        FirebaseFirestore firestore = cache.firestore;
        WriteBatch writeBatch = firestore.batch();

        HashSet updatedIds = new HashSet();

        boolean anyUpdates = false;
        int index = 0;
        Set iteratedIds = this.ids;

        for (Object rawId : iteratedIds) {
            String id = (String) rawId;
            // The index advances before any skip, so each id stays matched to the task created for
            // it in the same iteration order.
            int currentIndex = index;
            index = index + 1;

            List taskList = this.tasks;
            Task fetchTask = (Task) taskList.get(currentIndex);

            // Failed fetches and missing documents are skipped without any write.
            if (fetchTask.isSuccessful()) {
                Object result = fetchTask.getResult();

                 if (result instanceof DocumentSnapshot) {
                       DocumentSnapshot doc = (DocumentSnapshot) result;
                       boolean exists = doc.exists();
                       if (exists) {
                             String userName = doc.getString("user_name");
                             String userThumb = doc.getString("user_thumb");

                             // A profile with neither a name nor a thumbnail produces no update.
                             if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userThumb)) {
                                     continue;
                             }

                             HashMap updateMap = new HashMap();

                             if ( !TextUtils.isEmpty(userName) ) {
                                     updateMap.put("user_name", userName);
                             }

                             if ( !TextUtils.isEmpty(userThumb) ) {
                                  // A thumbnail equal to the literal "thumb" is not copied; for
                                  // example, name "A" with thumb "thumb" writes only user_name.
                                  if ( !userThumb.equals("thumb") ) {
                                       updateMap.put("user_thumb", userThumb);
                                  }
                             }

                             // If only a "thumb" value was present, the map stays empty, and the
                             // id is neither written nor counted as updated.
                             if ( !updateMap.isEmpty() ) {
                                 NopesCacheManager cm = repository.cache;

                                 CollectionReference usersRef = cm.firestore.collection("users");
                                 String cmUserId = cm.userId;
                                 DocumentReference userDoc = usersRef.document(cmUserId);

                                 CollectionReference nopeRef = userDoc.collection("nopes");
                                 DocumentReference targetDoc = nopeRef.document(id);

                                 SetOptions mergeOpt = SetOptions.merge();
                                 // The merge option keeps the other fields of the nope document.
                                 writeBatch.set(targetDoc, updateMap, mergeOpt);

                                 updatedIds.add(id);

                                 UserData cachedUser = (UserData) cm.userCache.get(id);

                                 // fall back to cached values for fields the profile lacks
                                 if ( TextUtils.isEmpty(userName) ) {
                                       userName = cachedUser != null ? cachedUser.name : null;
                                 }

                                 if ( TextUtils.isEmpty(userThumb) || userThumb.equals("thumb") ) {
                                       userThumb = cachedUser != null ? cachedUser.thumb : null;
                                 }

                                 // The cache is updated here, before the batch is committed below,
                                 // so it does not wait for the write's outcome.
                                 cm.updateUser(id, userName, userThumb);
                                 anyUpdates = true;
                             }
                       }
                 }
            }
        }

        if (anyUpdates) {
            // The commit and its handler run only when at least one id was written, and the
            // handler gets its own copy of the updated ids.
            HashSet safeCopy = new HashSet(updatedIds);
            Task commitTask = writeBatch.commit();
            OnCompleteListener callback = new CompleteHandler(8, repository, safeCopy);
            commitTask.addOnCompleteListener(callback);
        }
    }
}
