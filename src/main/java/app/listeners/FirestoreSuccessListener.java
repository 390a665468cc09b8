/*
 * One success listener serves five unrelated Task results, chosen by kind, which each constructor
 * sets. Its four Object fields are reused with meanings that depend on kind. Kind 0 caches whether
 * a user is an admin, kind 1 hands three collections to NotificationActivity.clearCaches, kind 2
 * falls back to a second task when the first result is empty, kind 3 chains a block lookup, and
 * any other kind writes a received Uri into a user document. The general constructor stores its
 * second argument in value, its third in callback and its fourth in task, so callers must pass
 * them in that order.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;

import callbacks.ArgumentHolder;
import app.chat.messages.BlockChecker;
import app.chat.messages.ImageCallbackHandler;
import messages.ImageFailureListener;
import app.matches.tasks.ConsumerRunnable;
import app.matches.tasks.FailureHandler;
import app.matches.tasks.SuccessHandler;
import app.matches.tasks.ChatController;
import app.ui2.PhotoUploadFragment;
import com.chat.chinadating.Settings.NotificationActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.HashSet;

public final class FirestoreSuccessListener implements OnSuccessListener {

    /**
     * Holds a Context in kind 0, a NotificationActivity in kind 1, a ChatController in kind 2, a
     * BlockChecker in kind 3 and a PhotoUploadFragment otherwise.
     */
    public final Object target;
    public final Object value;
    public final Object callback;
    public final Object task;
    public final int kind;

    /**
     * Kind 2: the uid is kept in value and handed to the FailureHandler of the fallback task.
     */
    public FirestoreSuccessListener(ChatController fragment, ArgumentHolder callback, Task task, String uid) {
        kind = 2;
        this.target = fragment;
        this.callback = callback;
        this.task = task;
        this.value = uid;
    }

    @Override
    public final void onSuccess(Object documentSnapshot) {
        switch (kind) {
            case 0:
                Context ctx = (Context) target;
                String uid = (String) value;
                Runnable adminCallback = (Runnable) callback;
                Runnable userCallback = (Runnable) task;

                DocumentSnapshot doc = (DocumentSnapshot) documentSnapshot;
                // Only a user_power field equal to "ADMIN" counts; a missing field gives null and
                // therefore false.
                boolean hasHiddenRole = "ADMIN".equals(doc.getString("user_power"));

                AdminCache.isAdmin = hasHiddenRole;
                AdminCache.uid = uid;

                // The result is kept in the static AdminCache and also persisted in the
                // "admin_cache" preferences (mode 0 is MODE_PRIVATE) together with the uid it
                // belongs to.
                ctx.getSharedPreferences("admin_cache", 0)
                        .edit()
                        .putBoolean("is_admin", hasHiddenRole)
                        .putString("cached_uid", uid)
                        .apply();

                // The loading flag is cleared before exactly one of the two runnables is posted:
                // adminCallback for admins, userCallback otherwise.
                AdminCache.loading.set(false);
                AdminCache.handler.post(!hasHiddenRole ? userCallback : adminCallback);
                return;
            case 1:
                ((NotificationActivity) target).clearCaches(
                        (ArrayMap) value,
                        (HashMap) callback,
                        (HashSet) task
                );
                return;
            case 2:
                ChatController fragment = (ChatController) target;
                // When the controller no longer allows loading, the result is dropped and nothing
                // is posted.
                if (fragment.isLoadAllowed()) {
                    // Works for both snapshot types: a document must exist and a query must be
                    // non-empty; any other result counts as no data.
                    boolean hasData = documentSnapshot instanceof DocumentSnapshot
                            ? ((DocumentSnapshot) documentSnapshot).exists()
                            : documentSnapshot instanceof QuerySnapshot
                            ? !((QuerySnapshot) documentSnapshot).isEmpty()
                            : false;

                    ArgumentHolder holder = (ArgumentHolder) callback;
                    if (hasData) {
                        ChatController.mainHandler.post(new ConsumerRunnable(holder, documentSnapshot, 0));
                        return;
                    }

                    // With no data, the task held in task is used instead, its success going to
                    // SuccessHandler and its failure to FailureHandler with the uid.
                    Task collectionTask = ((Task) task).addOnSuccessListener(
                            new SuccessHandler(fragment, holder, 0)
                    );
                    collectionTask.addOnFailureListener(
                            new FailureHandler(fragment, (String) value, 0)
                    );
                    return;
                }
                return;
            case 3:
                DocumentSnapshot userDoc = (DocumentSnapshot) documentSnapshot;
                BlockChecker blockChecker = (BlockChecker) target;

                // If the first document exists, applyState(false, true) is applied at once and the
                // second lookup is skipped.
                boolean isBlocked = userDoc.exists();
                ImageCallbackHandler imageHandler = (ImageCallbackHandler) callback;
                if (isBlocked) {
                    imageHandler.applyState(false, true);
                    return;
                }

                // Otherwise reads users/{value}/block/{task}; FirestoreResultHandler kind 16 gets
                // the snapshot and ImageFailureListener gets errors.
                blockChecker.firestore.collection("users")
                        .document((String) value)
                        .collection("block")
                        .document((String) task)
                        .get()
                        .addOnSuccessListener(new FirestoreResultHandler(imageHandler, 16))
                        .addOnFailureListener(new ImageFailureListener(imageHandler, 0));
                return;
            default:
                // The Uri's string form is stored under the field name held in value on
                // users/{callback}, replacing any earlier value of that field.
                Uri uri = (Uri) documentSnapshot;
                PhotoUploadFragment uploadFragment = (PhotoUploadFragment) target;
                HashMap<String, Object> updates = new HashMap<>();
                String uriString = uri.toString();

                String fieldName = (String) value;
                updates.put(fieldName, uriString);

                Task<Void> updateTask = uploadFragment.firestore.collection("users")
                        .document((String) callback)
                        .update(updates);

                // Both listeners on the update task receive the TaskCompletionSource passed in as
                // task.
                TaskCompletionSource completionSource = (TaskCompletionSource) task;
                Task<Void> resultTask = updateTask.addOnSuccessListener(
                        new com.google.firebase.firestore.core.d_2(2, completionSource)
                );
                resultTask.addOnFailureListener(
                        new com.google.firebase.firestore.core.e_2(1, completionSource)
                );
        }
    }

    public FirestoreSuccessListener(Object target, Object callback, Object uid, Object eventDate, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = callback;
        this.callback = uid;
        this.task = eventDate;
    }

    /**
     * Kind 3: uid names the user document and targetUid names the document inside its block
     * subcollection.
     */
    public FirestoreSuccessListener(BlockChecker target, ImageCallbackHandler callback, String uid, String targetUid) {
        kind = 3;
        this.target = target;
        this.callback = callback;
        this.value = uid;
        this.task = targetUid;
    }
}
