/*
 * Handles taps on a photo slot, where value holds the slot key. Action 0 records the slot and
 * opens an image chooser; ImageDecodeTask later reads that slot when the picked image comes back.
 * Any other action deletes the slot's photo. It checks the slot, fills a pooled map with the
 * profile field changes and deletes the stored file. It then chains DispatchCallback 29 and
 * attaches UploadSuccessListener and UploadFailureListener2, and either of those listeners clears
 * the map and returns it to mapPoolA.
 */
package app.profile.tasks;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImageView;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.storage.StorageReference;

import util.CacheUtils;
import app.listeners.DispatchCallback;
import keys.KeyUtils;

import java.util.HashMap;

public final class PhotoPickClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileEditActivity activity;
    public final String value;

    public PhotoPickClickListener(ProfileEditActivity activity, String value, int action) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        ProfileEditActivity a = activity;
        switch (action) {

            // open the image chooser for the given slot
            case 0: {
                final String s = value;
                // Must be set before launching, because the decode step that handles the result
                // reads selectedSlot.
                a.selectedSlot = s;
                a.photoPickerLauncher.launch(Intent.createChooser(
                        new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        a.getString(2131886855)));
                break;
            }

            // delete the photo of the given slot
            default: {
                final String key = value;
                // Without Firestore or a user id the tap is ignored and no map is taken from the
                // pool.
                if (a.firestore == null || a.userId == null) return;
                int idx;
                try {
                    idx = Integer.parseInt(key);
                } catch (NumberFormatException e) {
                    return;
                }
                // Only slots 0 to 8 are accepted; "9", "-1" or a non-numeric key return before any
                // map is acquired.
                if (idx < 0 || idx >= 9) return;

                // The pool may be empty and return null, in which case a fresh map is made.
                HashMap pooled = (HashMap) a.mapPoolA.acquire();
                HashMap map = pooled == null ? new HashMap<>(4) : pooled;

                boolean cover = "0".equals(key);
                String field;
                Object fieldValue;
                // The cover slot resets user_cover, user_image and user_thumb to placeholder
                // strings instead of deleting them. Other slots delete their own numbered field
                // with FieldValue.delete().
                if (cover) {
                    map.put("user_cover", "cover");
                    map.put("user_image", "image");
                    field = "user_thumb";
                    fieldValue = "thumb";
                } else {
                    field = KeyUtils.concat("user_cover", key);
                    fieldValue = FieldValue.delete();
                }
                map.put(field, fieldValue);

                // The file name prefix follows the same rule as the upload in ImageDecodeTask:
                // "cover_" for slot 0, otherwise built from "cover", the slot and "_".
                String fname = CacheUtils.appendPath(
                        new StringBuilder().append(cover ? "cover_" : KeyUtils.concat("cover", key, "_")),
                        a.userId, ".jpg");
                StorageReference delRef = a.storageRef
                        .child(a.userId).child("images").child("user").child(fname);

                final RoundedImageView iv = (RoundedImageView) a.photoViews.get(idx);
                final Circle cir1 = (Circle) a.addIcons.get(idx);
                final Circle cir2 = (Circle) a.removeIcons.get(idx);
                // If any view for the slot is missing, the map goes back to the pool and nothing
                // is deleted.
                if (iv == null || cir1 == null || cir2 == null) {
                    map.clear();
                    a.mapPoolA.release(map);
                    return;
                }

                // The same map object travels through the continuation and both listeners; the
                // listener that runs releases it, so it must not be used after this call.
                delRef.delete()
                        .continueWithTask(new DispatchCallback(29, a, map))
                        .addOnSuccessListener(new UploadSuccessListener(a, iv, cir1, cir2, key, cover, map))
                        .addOnFailureListener(new UploadFailureListener2(a, map, 0));
                break;
            }
        }
    }
}
