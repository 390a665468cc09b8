/*
 * Runs after a Firestore field update succeeds for a new profile image. In order, it posts a
 * UiActionRunnable carrying the parsed userId and the image Uri to the activity's handler, and
 * caches the URL under "img_" plus userId. If a ProfileRepository exists for the activity's
 * context, it sends a single-entry map from mapKey to the URL. It then runs onDone.
 */
package app.profile.tasks;

import android.content.Context;
import android.net.Uri;

import app.chat.handlers.UiActionRunnable;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ProfileUpdateListener implements OnSuccessListener {
    public final ProfileEditActivity activity;
    public final String userId;
    public final Uri imageUri;
    public final String fieldKey;
    public final String mapKey;
    public final Runnable onDone;

    public ProfileUpdateListener(ProfileEditActivity activity, String userId, Uri imageUri, String fieldKey, String mapKey, Runnable onDone) {
        this.activity = activity;
        this.userId = userId;
        this.imageUri = imageUri;
        this.fieldKey = fieldKey;
        this.mapKey = mapKey;
        this.onDone = onDone;
    }

    @Override
    public void onSuccess(Object o) {
        final Void unused = (Void) o;
        int mode = ProfileEditActivity.defaultMode;

        ProfileEditActivity act = this.activity;
        final String u = this.userId;
        final Uri thumbUri = this.imageUri;
        // Integer.parseInt throws NumberFormatException for a non-numeric userId. That ends the
        // method before the caching, the repository update and onDone.
        act.handler.post(new UiActionRunnable(act, Integer.parseInt(u), 7, thumbUri));
        String imgKey = "img_" + u;
        act.cacheAndUpload(imgKey, thumbUri.toString());
        ProfileRepository repo = ProfileRepository.getInstance((Context) act.contextRef.get());
        if (repo != null) {
            final String fieldKey = this.mapKey;
            final String urlValue = thumbUri.toString();
            final HashMap<String, String> updates = new HashMap<>(1);
            // The map holds exactly one entry. A null mapKey throws here, before the repository is
            // called.
            updates.put(Objects.requireNonNull(fieldKey), urlValue);
            final Map<String, String> imgHints = Collections.unmodifiableMap(updates);

            repo.updateProfile(this.fieldKey, imgHints, null);
        }
        // onDone runs whether or not a repository was found.
        onDone.run();
    }
}
