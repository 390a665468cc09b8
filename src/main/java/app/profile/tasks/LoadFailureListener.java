/*
 * Handles failed profile loads: action 0 posts ProfileUiTask 6 and action 1 calls updatePhoto
 * directly, both only while the activity is not destroyed, and any other action posts
 * ProfileUiTask 9 with no such check.
 */
package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileEditActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class LoadFailureListener implements OnFailureListener {

    public final int action;
    public final ProfileEditActivity activity;

    public LoadFailureListener(ProfileEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        switch (action) {

            case 0: {
                final ProfileEditActivity a = activity;
                if (!a.destroyed.get()) {
                    a.handler.post(new ProfileUiTask(a, 6));
                }
                break;
            }

            case 1: {
                final ProfileEditActivity a = activity;
                if (!a.destroyed.get()) {
                    a.updatePhoto(2131886897);
                }
                break;
            }

            default: {
                final ProfileEditActivity a = activity;
                // No destroyed check here; ProfileUiTask's default case itself checks isFinishing
                // and isDestroyed before touching the UI.
                a.handler.post(new ProfileUiTask(a, 9));
                break;
            }
        }
    }
}
