/*
 * Consumes a fetched profile document and does one or both of two jobs chosen by the constructor
 * flags, which ProfileStateCheckTask sets for whatever the caches lacked. With updateProfile it
 * copies up to 33 string fields into a pooled map. It then caches them in several places, persists
 * a copy to preferences on the executor and posts binding to the main thread. With loadImages it
 * walks the 9 photo slots, records each as loaded, and posts either an empty-slot request or the
 * slot's URL to the UI.
 */
package app.profile.tasks;

import android.os.Handler;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import util.CacheUtils;
import dialogs.DialogRequest;
import app.chat.handlers.UiActionRunnable;

import java.util.HashMap;

public final class ProfileSnapshotListener implements OnSuccessListener {

    public final ProfileEditActivity activity;
    public final boolean updateProfile;
    public final boolean loadImages;

    public ProfileSnapshotListener(ProfileEditActivity activity, boolean updateProfile, boolean loadImages) {
        this.activity = activity;
        this.updateProfile = updateProfile;
        this.loadImages = loadImages;
    }

    @Override
    public void onSuccess(Object docObj) {
        DocumentSnapshot doc = (DocumentSnapshot) docObj;
        ProfileEditActivity a = activity;

        // The result is dropped once the activity is destroyed or when no document arrived.
        if (a.destroyed.get() || doc == null) return;

        Handler mainHandler = a.handler;

        if (updateProfile) {
            HashMap<String, String> fetched = (HashMap<String, String>) a.fieldMapPool.acquire();
            if (fetched == null) fetched = new HashMap<>(33);
            // fieldKeys must hold at least 33 names; fields with no string value are skipped, so
            // the map holds only present fields.
            for (int i = 0; i < 33; i++) {
                String v = doc.getString(a.fieldKeys[i]);
                if (v != null) fetched.put(a.fieldKeys[i], v);
            }
            a.cacheFields(fetched);
            a.cacheFieldsNative(fetched);
            // Each value is stored under "userId:field"; any failure here is swallowed so binding
            // and persisting still run.
            if (a.cacheStore != null) {
                try {
                    for (HashMap.Entry<String, String> e : fetched.entrySet()) {
                        a.cacheStore.put(a.userId + ":" + e.getKey(), e.getValue());
                    }
                } catch (Exception ignored) {
                }
            }
            if (!fetched.isEmpty()) {
                // A copy is needed because the fetched map goes to CacheWriteTask 3, which clears
                // it and returns it to the pool while the background write may still be reading.
                HashMap<String, String> snapshot = new HashMap<>(fetched);
                if (!a.destroyed.get()) {
                    try {
                        a.executor.execute(new CacheWriteTask(a, (HashMap) snapshot, 4));
                    } catch (Exception ignored) {
                    }
                }
            }
            // Posted even when nothing was fetched, so the pooled map is bound and released on the
            // main thread.
            mainHandler.post(new CacheWriteTask(a, (HashMap) fetched, 3));
        }

        if (loadImages) {
            for (int i = 0; i < 9; i++) {
                // Slot 0 reads "user_cover"; the other slots use an indexed variant of that name.
                String field = (i == 0) ? "user_cover" : CacheUtils.appendIndex(i, "user_cover");
                String url = doc.getString(field);
                String ck = CacheUtils.appendIndex(i, "img_");
                a.loadedImages.add(ck);
                // A missing URL or the "cover" placeholder, which a cleared cover slot holds,
                // counts as an empty slot.
                if (url == null || "cover".equals(url)) {
                    mainHandler.post(new DialogRequest(i, 2, a));
                } else {
                    a.cacheAndUpload("img_" + i, url);
                    mainHandler.post(new UiActionRunnable(a, i, 6, url));
                }
            }
        }
    }
}
