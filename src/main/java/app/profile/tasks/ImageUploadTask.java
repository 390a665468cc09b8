/*
 * Runnable with two kinds that prepares or repeats a profile image upload through
 * ProfileEditActivity. Kind 0 scales a Bitmap to a square and compresses it into a pooled byte
 * stream. It then uploads the bytes under uid/images/user/<folder><uid>.jpg with attempt 0. Kind 1
 * repeats uploadBytes for a reference and bytes it already has, with the attempt raised by one;
 * UploadFailureListener schedules it after a failure. The attempt field is a side length in pixels
 * for kind 0 and a retry count for kind 1.
 */
package app.profile.tasks;

import android.graphics.Bitmap;

import com.chat.chinadating.Profile.ProfileEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import pool.ObjectPool;

public final class ImageUploadTask implements Runnable {
    public final int kind;
    public final ProfileEditActivity activity;
    public final Object source;
    public final Serializable payload;
    public final String userId;
    public final String folder;
    public final String fileName;
    public final Runnable onDone;
    /**
     * Side length in pixels for kind 0, retry counter for kind 1.
     */
    public final int attempt;
    public ImageUploadTask(int attempt, ProfileEditActivity activity, com.google.firebase.storage.StorageReference source, Runnable onDone, String userId, String folder, String fileName, byte[] payload) {
        this.kind = 1;
        this.activity = activity;
        this.source = source;
        this.payload = payload;
        this.userId = userId;
        this.folder = folder;
        this.fileName = fileName;
        this.onDone = onDone;
        this.attempt = attempt;
    }
    public ImageUploadTask(ProfileEditActivity activity, int attempt, Bitmap source, String userId, String folder, String fileName, String payload, Runnable onDone) {
        this.kind = 0;
        this.activity = activity;
        this.attempt = attempt;
        this.source = source;
        this.userId = userId;
        this.folder = folder;
        this.fileName = fileName;
        this.payload = payload;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        Bitmap original;
        String imageName;
        String uid;
        Runnable onComplete;
        Serializable serializable = this.payload;
        Object sourceObject = this.source;
        int targetSize = this.attempt;
        switch (kind) {
            case 0: {
                original = (Bitmap) sourceObject;
                uid = this.userId;
                imageName = this.folder;
                String name = this.fileName;
                String imageType = (String) serializable;
                onComplete = this.onDone;
                ProfileEditActivity activity = this.activity;
                ObjectPool pool = activity.streamPool;
                // The pool can return null when it is empty. A fresh stream is then sized to
                // targetSize squared, so 300 gives an initial capacity of 90,000 bytes.
                ByteArrayOutputStream stream = (ByteArrayOutputStream) pool.acquire();

                if (stream == null) {
                    stream = new ByteArrayOutputStream(targetSize * targetSize);
                }

                try {

                    // Always scales to a square, whatever the source's aspect ratio.
                    // createScaledBitmap may return the source itself when the size already
                    // matches, which is why the check further down exists.
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, targetSize, targetSize, true);
                    int quality = 75;

                    // The native compressor is tried only when it is available. If it is
                    // unavailable or returns false, the bitmap is compressed as JPEG at quality 75
                    // into the same stream.
                    if (!activity.nativeAvailable || !activity.compressBitmap(scaledBitmap, stream, targetSize)) {
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                    }

                    byte[] data = stream.toByteArray();
                    // Only the scaled copy is recycled; recycling the original would invalidate
                    // the caller's bitmap.
                    if (scaledBitmap != original) {
                        scaledBitmap.recycle();
                    }

                    activity.uploadBytes(activity.storageRef.child(uid).child("images").child("user").child(imageName + uid + ".jpg"), data, name, uid, imageType, onComplete, 0);
                } catch (Exception error) {
                    activity.handler.post(new ProfileUiTask(activity, 7));
                } finally {
                    // The finally block runs on both success and failure. It empties the stream
                    // before returning it so the next borrower starts with no bytes; a stream
                    // created because the pool was empty is added to the pool as well.
                    stream.reset();
                    pool.release(stream);
                }
                return;
            }
            default: {
                // Retry the upload with the next attempt number
                int maxRetries = ProfileEditActivity.defaultMode;
                ProfileEditActivity activity = this.activity;
                com.google.firebase.storage.StorageReference ref = (com.google.firebase.storage.StorageReference) sourceObject;
                byte[] resultBytes = (byte[]) serializable;
                uid = this.userId;
                imageName = this.folder;
                String name = this.fileName;
                onComplete = this.onDone;
                // The counter grows by one per retry, so a task created at attempt 1 calls
                // uploadBytes with 2.
                activity.uploadBytes(ref, resultBytes, uid, imageName, name, onComplete, targetSize + 1);
            }
        }
    }

}
