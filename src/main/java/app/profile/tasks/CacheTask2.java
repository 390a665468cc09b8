/*
 * Click listener for ProfileActivity: kind 0 finishes the activity, and every other kind calls
 * send.
 */
package app.profile.tasks;

import android.view.View;

import com.chat.chinadating.Profile.ProfileActivity;

// ProfileActivity clicks: 0 the toolbar's back arrow, 1 the "send a message" action
public final class CacheTask2 implements View.OnClickListener {
    public final ProfileActivity activity;
    public final int kind;

    public CacheTask2(ProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                activity.send();
        }
    }
}
