/*
 * Turns a finished photo request of SubmitActivity into the post's image. Kind 0 decodes the
 * picked content Uri through the content resolver, and any other kind reads the camera bitmap from
 * the result extras under "data". A non-OK result, a missing intent or a null binding returns
 * before anything is read.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.chat.chinadating.Posts.SubmitActivity;

/** SubmitActivity's photo results: 0 = picked from the gallery, 1 = taken with the camera; it becomes the post's image. */
public final class ImageResultListener implements ActivityResultCallback<ActivityResult> {
    public final SubmitActivity activity;
    public final int kind;

    public ImageResultListener(SubmitActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        SubmitActivity activity = this.activity;
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null || activity.binding == null) return;
        Bitmap bitmap = null;
        try {
            if (kind == 0) {
                Uri uri = data.getData();
                // A null Uri or a decode that throws leaves bitmap null, so the check below keeps
                // selectedImage and the shown picture as they were.
                if (uri != null) bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            } else if (data.getExtras() != null) {
                bitmap = (Bitmap) data.getExtras().get("data");
            }
        } catch (Exception ignored) {
        }
        if (bitmap == null) return;
        activity.selectedImage = bitmap;
        ((ImageView) activity.binding.image).setImageBitmap(bitmap);
    }
}
