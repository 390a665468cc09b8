/*
 * Success listener for two avatar-upload flows, chosen by which constructor was used. Kind 0 comes
 * from ProfileEditActivity and receives a download Uri. It writes the Uri's string form into the
 * user document's field, then hands over to ProfileUpdateListener, or to LoadFailureListener kind
 * 2 on failure. Kind 1 comes from PhotoUploadFragment and receives an upload snapshot. It asks the
 * storage reference for its download URL and passes that to FirestoreSuccessListener kind 4. A
 * failure there completes the caller's TaskCompletionSource with the exception.
 */
package app.profile.tasks;

import android.net.Uri;

import app.listeners.FirestoreSuccessListener;
import app.ui2.PhotoUploadFragment;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestore;

public final class AvatarUrlListener implements OnSuccessListener {
    public final int kind;
    public final Object activity;
    /**
     * Holds a String path for kind 0 and a StorageReference for kind 1; both types are Comparable,
     * so one field covers both.
     */
    public final Comparable storagePath;
    public final String userId;
    public final String fieldKey;
    /**
     * Holds a Runnable for kind 0 and a TaskCompletionSource for kind 1; each branch casts it back
     * to match.
     */
    public final Object callback;
    public AvatarUrlListener(ProfileEditActivity activity, String userId, String fieldKey, String storagePath, Runnable callback) {
        this.kind = 0;
        this.activity = activity;
        this.userId = userId;
        this.fieldKey = fieldKey;
        this.storagePath = storagePath;
        this.callback = callback;
    }
    public AvatarUrlListener(PhotoUploadFragment fragment, com.google.firebase.storage.StorageReference storagePath, String userId, String fieldKey, TaskCompletionSource callback) {
        this.kind = 1;
        this.activity = fragment;
        this.storagePath = storagePath;
        this.userId = userId;
        this.fieldKey = fieldKey;
        this.callback = callback;
    }
    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(Object res) {
        switch (kind) {
            case 0:
                final Uri downloadUri = (Uri) res;
                ProfileEditActivity act = (ProfileEditActivity) activity;
                FirebaseFirestore db = act.firestore;
                // Without a Firestore instance nothing is written, and only ProfileUiTask 0 is
                // posted to the activity's handler.
                if (db == null) {
                    act.handler.post(new ProfileUiTask(act, 0));
                } else {
                    final String fs = (String) storagePath;
                    db.collection("users").document(userId)
                        .update(fieldKey, downloadUri.toString())
                        .addOnSuccessListener(new ProfileUpdateListener(act, fs, downloadUri, userId, fieldKey, (Runnable) callback))
                        .addOnFailureListener(new LoadFailureListener(act, 2));
                }
                return;
            // Every kind other than 0 lands here. The snapshot itself is not read; only the
            // reference's download URL matters.
            default:
                com.google.firebase.storage.UploadTask.TaskSnapshot result = (com.google.firebase.storage.UploadTask.TaskSnapshot) res;
                PhotoUploadFragment act2 = (PhotoUploadFragment) activity;
                com.google.firebase.storage.StorageReference photoRef = (com.google.firebase.storage.StorageReference) storagePath;
                photoRef.getDownloadUrl()
                    .addOnSuccessListener(new FirestoreSuccessListener(act2, userId, fieldKey, (TaskCompletionSource) callback, 4))
                    .addOnFailureListener(((TaskCompletionSource) callback)::setException);
        }
    }
}
