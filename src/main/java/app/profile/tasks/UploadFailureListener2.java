/*
 * A failure callback for the photo-deletion chain begun in PhotoPickClickListener. Both actions
 * show the updatePhoto message, then clear the shared update map and return it to mapPoolA.
 */
package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.HashMap;

public final class UploadFailureListener2 implements OnFailureListener {

    public final int action;
    public final ProfileEditActivity activity;
    public final HashMap map;

    public UploadFailureListener2(ProfileEditActivity activity, HashMap map, int action) {
        this.action = action;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public void onFailure(Exception e) {
        HashMap m = map;
        switch (action) {

            case 0: {
                final ProfileEditActivity a = activity;
                a.updatePhoto(2131886897);
                // A task completes either by success or by failure, so this release and the one in
                // UploadSuccessListener never both happen for the same map. It is cleared first so
                // the pool hands out empty maps.
                m.clear();
                a.mapPoolA.release(m);
                break;
            }

            default: {
                final ProfileEditActivity a = activity;
                a.updatePhoto(2131886897);
                m.clear();
                a.mapPoolA.release(m);
                break;
            }
        }
    }
}
