/*
 * Runs the two profile image steps in order. Kind 0 uploads the bitmap through uploadImage with
 * size 300, the "image_" prefix and "user_image", and passes a kind-1 task as the completion
 * callback. Kind 1 then calls uploadPhoto with the same bitmap and file name, so the photo step
 * starts only once the first step's callback runs it.
 */
package app.profile.tasks;

import android.graphics.Bitmap;

import com.chat.chinadating.Profile.ProfileEditActivity;

public final class ProfileImageTask implements Runnable {
    public final int kind;
    public final ProfileEditActivity activity;
    public final String userId;
    public final Bitmap bitmap;
    public final String fileName;
    public ProfileImageTask(ProfileEditActivity activity, String userId, Bitmap bitmap, String fileName, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.userId = userId;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ProfileEditActivity activity = this.activity;
                activity.uploadImage(this.userId, this.bitmap, 300, "image_", "user_image", activity.userId,
                        new ProfileImageTask(activity, this.userId, this.bitmap, this.fileName, 1));
                return;
            default:
                activity = this.activity;
                activity.uploadPhoto(this.userId, this.bitmap, this.fileName, activity.userId);
        }
    }
}
