/*
 * Handles SubmitActivity's clicks. Kind 0 closes the screen. Any other kind shows a dialog built
 * from submit_photo_sources and starts either the gallery picker or the camera through the
 * activity's two launchers.
 */
package listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.R;

/** SubmitActivity's clicks: 0 = toolbar back, 1 = the photo (pick one from the gallery or take one). */
public final class SubmitClickListener implements View.OnClickListener {
    public final SubmitActivity activity;
    public final int kind;

    public SubmitClickListener(SubmitActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        SubmitActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.submit_add_photo)
                        .setItems(R.array.submit_photo_sources, (dialog, which) -> {
                            // Item 0 of the array opens the gallery for any image type, and every
                            // other index opens the camera, so the array's order must match this
                            // split.
                            if (which == 0) {
                                activity.pickImageLauncher.launch(new Intent(Intent.ACTION_PICK).setType("image/*"));
                            } else {
                                activity.takePhotoLauncher.launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
                            }
                        })
                        .show();
        }
    }
}
