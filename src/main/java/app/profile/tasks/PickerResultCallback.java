/*
 * Handles the picker result for the profile editor. It shows the progress overlay, copies the
 * picked content to a cache file on the activity's executor, and then decodes and uploads it into
 * the selected slot. A failure in the copy or in that decode step posts ProfileUiTask kind 3 to
 * the main thread.
 */
package app.profile.tasks;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.chat.chinadating.Profile.ProfileEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

// The photo (tag 0) or cover (tag 1) picked in the profile editor: copied to a cache file, then decoded and
// uploaded into the selected slot (ImageDecodeTask 0) behind the progress overlay (ImageDecodeTask 1)
public final class PickerResultCallback implements ActivityResultCallback<ActivityResult> {
    public final ProfileEditActivity activity;
    public final int tag;

    public PickerResultCallback(ProfileEditActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        ProfileEditActivity a = activity;
        Uri uri = result.getData() != null ? result.getData().getData() : null;
        // A cancelled pick, a missing uri or no selected slot leaves the screen unchanged; the
        // overlay is not shown.
        if (result.getResultCode() != Activity.RESULT_OK || uri == null || a.selectedSlot == null) return;
        // Run directly on the calling thread, so the overlay is up before the background copy
        // starts.
        new ImageDecodeTask(a, "Uploading…", 1).run();
        a.executor.execute(() -> {
            // One file per slot, so picking again for the same slot overwrites the earlier copy.
            File file = new File(a.getCacheDir(), "picked_" + a.selectedSlot + ".jpg");
            try (InputStream in = a.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns no more bytes; a null stream from
                // openInputStream throws here and lands in the catch.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                // Runs on the executor thread inside the try, so an exception from the decode task
                // also posts ProfileUiTask kind 3.
                new ImageDecodeTask(a, file.getPath(), 0).run();
            } catch (Exception e) {
                a.handler.post(new ProfileUiTask(a, 3));
            }
        });
    }
}
