/*
 * Runs one of four jobs on an activity, and the path field is reused as a file path, a message or
 * a cache key suffix. Action 0 runs off the main thread and decodes a picked image at reduced
 * size. It then starts an upload for the slot stored in selectedSlot and posts a ProfileUiTask
 * back to the main handler when decoding fails. Action 1 shows the progress overlay with path as
 * its text. Actions 2 and up remove a "pe_cache_" or "img_cache_" preference entry.
 */
package app.profile.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

public final class ImageDecodeTask implements Runnable {

    public final int action;
    public final ProfileEditActivity activity;
    public final String path;

    public ImageDecodeTask(ProfileEditActivity activity, String path, int action) {
        this.action = action;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        ProfileEditActivity a = activity;
        switch (action) {

            // decode the picked file downsampled to about 512px and upload it
            case 0: {
                final String path = this.path;
                final Handler mainHandler = a.handler;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // The first decode only reads the image dimensions into outWidth and outHeight
                    // and allocates no pixels.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, o);
                    int w = o.outWidth, h = o.outHeight, s = 1;
                    // Finds the largest power of two that keeps both halved sides at least 512.
                    // For 3000x2000, hh=1000 and hw=1500 pass at s=1, so s becomes 2, then 500
                    // fails and s stays 2, giving a 1500x1000 bitmap. For 600x400 the loop fails
                    // at once and s=1.
                    if (h > 512 || w > 512) {
                        int hh = h / 2, hw = w / 2;
                        while (hh / s >= 512 && hw / s >= 512) s *= 2;
                    }
                    o.inSampleSize = s;
                    o.inJustDecodeBounds = false;
                    Bitmap b = BitmapFactory.decodeFile(path, o);
                    if (b != null) {
                        // selectedSlot is set by PhotoPickClickListener before the chooser opens;
                        // slot "0" is the cover.
                        boolean cover = a.selectedSlot.equals("0");
                        // For slot "3" the prefix is "cover3_"; the cover uses "cover_".
                        String prefix = cover ? "cover_" : "cover" + a.selectedSlot + "_";
                        if (cover) {
                            String uid = a.userId;
                            a.uploadImage(uid, b, 100, "thumb_", "user_thumb", a.selectedSlot,
                                    new ProfileImageTask(a, uid, b, prefix, 0));
                        } else {
                            a.uploadPhoto(a.userId, b, prefix, a.selectedSlot);
                        }
                    } else {
                        // A null bitmap means the file could not be decoded; ProfileUiTask action
                        // 0 only schedules a refresh.
                        mainHandler.post(new ProfileUiTask(a, 0));
                    }
                } catch (Exception e) {
                    // Any exception while decoding or starting the upload posts ProfileUiTask
                    // action 3, which also calls updatePhoto.
                    mainHandler.post(new ProfileUiTask(a, 3));
                }
                break;
            }

            // show progress overlay with the given message
            case 1:
                // The visible flag follows the overlay state; ProfileUiTask action 2 sets it back
                // to false when hiding.
                a.visible = true;
                ((FrameLayout) a.binding.progressOverlay).setVisibility(View.VISIBLE);
                ((ProgressBar) a.binding.progressBar).setVisibility(View.VISIBLE);
                ((TextView) a.binding.progressText).setText(path);
                ((TextView) a.binding.progressText).setVisibility(View.VISIBLE);
                break;

            case 2:
                a.prefs.edit().remove("pe_cache_" + path).apply();
                break;

            default:
                // UploadSuccessListener uses action 3 to reach this case, removing the image entry
                // for a deleted slot, which PreferenceWriteTask writes under the same "img_cache_"
                // form.
                a.prefs.edit().remove("img_cache_" + path).apply();
                break;
        }
    }

}
