package upload;

import android.net.Uri;

// The chat screen's image upload: picked image, upload finished, upload failed (MessageResultCallback)
public interface UploadCallback {
    void onFinished();

    /**
     * Carries the failure's message; onFinished is the other ending of an upload.
     */
    void onUploadError(String errorMessage);

    void onImagePicked(Uri uri);
}
