/*
 * Finishes deleting a slot's photo once the storage delete chain succeeds. It empties the slot's
 * image view and swaps the add and remove icons. It marks the slot empty in imageCache and queues
 * removal of its image preference. It then updates the profile through ProfileRepository: for the
 * cover it writes the placeholder values, for other slots it deletes the slot field. The pooled
 * map passed from PhotoPickClickListener is cleared and released at the end.
 */
package app.profile.tasks;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImageView;
import com.google.android.gms.tasks.OnSuccessListener;

import keys.KeyUtils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class UploadSuccessListener implements OnSuccessListener {
    public final ProfileEditActivity activity;
    public final RoundedImageView coverView;
    public final Circle circle;
    public final Circle placeholder;
    /**
     * Receives the slot key from PhotoPickClickListener, for example "3"; the account id used
     * below comes from a.userId.
     */
    public final String userId;
    public final boolean isCover;
    public final HashMap params;

    public UploadSuccessListener(ProfileEditActivity activity, RoundedImageView coverView,
                          Circle circle, Circle placeholder, String userId,
                          boolean isCover, HashMap params) {
        this.activity = activity;
        this.coverView = coverView;
        this.circle = circle;
        this.placeholder = placeholder;
        this.userId = userId;
        this.isCover = isCover;
        this.params = params;
    }

    @Override
    public void onSuccess(Object obj) {
        ProfileEditActivity a = activity;
        RequestManager glide = a.requestManager;
        // The view and icons change only when a Glide request manager is available.
        if (glide != null) {
            // Loading a null model clears whatever image the view was showing.
            RequestBuilder cw = glide.load((String) null);
            cw.into(coverView);
            coverView.setClickable(true);
            // The add icon is shown and the remove icon hidden, matching the order
            // PhotoPickClickListener passes them.
            circle.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
        }

        String key = "img_" + userId;
        // A null entry marks the slot empty: ProfileUiTask case 1 clears the slot and case 5 skips
        // it.
        a.imageCache.put(key, null);

        a.loadedImages.add("img_" + userId);

        if (!a.destroyed.get()) {
            try {
                // ImageDecodeTask action 3 falls to its default case, which removes "img_cache_"
                // plus the slot key.
                a.executor.execute(new ImageDecodeTask(a, userId, 3));
            } catch (java.lang.Exception e) {
                // ignore
            }
        }

        ProfileRepository repo = ProfileRepository.getInstance((Context) a.contextRef.get());
        // With no repository the remote profile update is skipped, but the map is still released
        // below.
        if (repo != null) {
            String uid = a.userId;
            if (isCover) {
                // The same three placeholder values PhotoPickClickListener puts into the pooled
                // map for the cover slot.
                Map.Entry[] pairs = new Map.Entry[]{
                        new AbstractMap.SimpleEntry<>("user_cover", "cover"),
                        new AbstractMap.SimpleEntry<>("user_image", "image"),
                        new AbstractMap.SimpleEntry<>("user_thumb", "thumb")
                };
                HashMap values = new HashMap(pairs.length);
                for (Map.Entry entry : pairs) {
                    Objects.requireNonNull(entry.getKey());
                    Objects.requireNonNull(entry.getValue());
                    // put returns the earlier value for a repeated key, so a duplicate is
                    // rejected; these three keys are distinct.
                    if (values.put(entry.getKey(), entry.getValue()) != null) {
                        throw new IllegalArgumentException("duplicate key: " + entry.getKey());
                    }
                }
                Map map = Collections.unmodifiableMap(values);
                // The values map is passed with null for the deletions set; the else branch passes
                // the reverse.
                repo.updateProfile(uid, map, null);
            } else {
                // A single field to delete, built from "user_cover" and the slot key, the same way
                // PhotoPickClickListener names it.
                Object[] deletes = new Object[]{KeyUtils.concat("user_cover", userId)};
                HashSet set = new HashSet(deletes.length);
                for (Object field : deletes) {
                    Objects.requireNonNull(field);
                    if (!set.add(field)) {
                        throw new IllegalArgumentException("duplicate element: " + field);
                    }
                }
                Set set2 = Collections.unmodifiableSet(set);
                repo.updateProfile(uid, null, set2);
            }
        }
        // Released last, after every use above, so the pool cannot hand the map out while this
        // listener still needs it.
        params.clear();
        a.mapPoolA.release(params);
    }
}
