/*
 * Schedules upload retries with exponential backoff after a Storage failure. While attempt is
 * below 3, it builds a kind-1 ImageUploadTask with the same reference, bytes and callback, which
 * uploads again with attempt plus one. From attempt 3 on it stops and posts ProfileUiTask 8.
 */
package app.profile.tasks;

import android.os.Handler;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class UploadFailureListener implements OnFailureListener {
    public final ProfileEditActivity activity;
    public final int attempt;
    public final com.google.firebase.storage.StorageReference storageRef;
    public final byte[] data;
    public final String userId;
    public final String fileName;
    public final String imageTag;
    public final Runnable onDone;
    public UploadFailureListener(int attempt, ProfileEditActivity activity, com.google.firebase.storage.StorageReference storageRef, Runnable onDone, String userId, String fileName, String imageTag, byte[] data) {
        this.activity = activity;
        this.attempt = attempt;
        this.storageRef = storageRef;
        this.data = data;
        this.userId = userId;
        this.fileName = fileName;
        this.imageTag = imageTag;
        this.onDone = onDone;
    }

    @Override
    public void onFailure(Exception e) {
        ProfileEditActivity act = this.activity;
        Handler handler = act.handler;
        int att = this.attempt;
        // Attempts 0, 1 and 2 retry; the fourth failure, at attempt 3, gives up.
        if (att < 3) {
            final byte[] userId = this.data;
            final String fileName = this.userId;
            final String folder = this.fileName;
            final String imageType = this.imageTag;
            final Runnable onComplete = this.onDone;
            final int attemptOnFail = att;
            final ProfileEditActivity activityOnFail = act;
            final com.google.firebase.storage.StorageReference refOnFail = this.storageRef;
            ImageUploadTask img_task = new ImageUploadTask(attemptOnFail, activityOnFail, refOnFail, onComplete, fileName, folder, imageType, userId);
            // Retry with exponential backoff
            double exposureBackOff = (long) Math.pow(2.0, (double) this.attempt) * 1000L;
            handler.postDelayed(img_task, (long) exposureBackOff);
        } else {
            this.activity.handler.post(new ProfileUiTask(activity, 8));
        }
    }
}
