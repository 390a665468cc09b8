/*
 * Routes a tap on a settings row to one action picked by an integer code fixed at construction. It
 * reads the owning SettingsFragment's context and profile only when the tap happens. A tap either
 * opens the profile editor, the subscription screen or the support screen, or asks
 * ProfileRepository to load the profile whose id the fragment holds.
 */
package app.profile.tasks;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Settings.SupportActivity;

public final class ActionClickListener
implements View.OnClickListener {
    public final int action;
    public final SettingsFragment fragment;

    public ActionClickListener(SettingsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    // 0: edit profile, 1: subscription, 2: request own profile, anything else: support
    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // Only this branch attaches data: the profile's user name goes along as the user_name
            // extra. No isAdded check is made here; only a null context stops the launch.
            default: {
                SettingsFragment fragment = this.fragment;
                Context context = fragment.getContext();
                Intent intent = null;
                if (context != null) {
                    intent = new Intent(context, SupportActivity.class);
                }
                if (intent == null) {
                    return;
                }
                intent.putExtra("user_name", fragment.profile.userName);
                fragment.startActivity(intent);
                return;
            }
            case 2: {
                SettingsFragment fragment = this.fragment;
                // Without a known user id there is nothing to request, so the tap is ignored. The
                // null callback means no result comes back to this listener.
                if (fragment.profile.userId == null) return;
                if (!fragment.isAdded()) return;
                Context context = fragment.getContext();
                if (context == null) return;
                ProfileRepository.getInstance(context).requestProfile(fragment.profile.userId, null);
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                // Checked before getContext, so a fragment that is not added never starts the
                // subscription screen.
                if (!fragment.isAdded()) return;
                Context context = fragment.getContext();
                if (context == null) return;
                fragment.startActivity(new Intent(context, SubscriptionActivity.class));
                return;
            }
            // Case 0 has no body, so control leaves the switch and runs the profile-editor launch
            // below. Removing that trailing code would make code 0 do nothing.
            case 0: 
        }
        Fragment fragment = this.fragment;
        Context context = fragment.getContext();
        Intent intent = null;
        if (context != null) {
            intent = new Intent(context, ProfileEditActivity.class);
        }
        if (intent == null) return;
        fragment.startActivity(intent);
    }
}
