/*
 * Completion listener for ProfileActivity's menu writes. On failure it passes the exception to
 * onLoadError; on success it sets the flag matching kind, shows its toast, then calls update so
 * the menu reflects the new state.
 */
package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// ProfileActivity menu writes done: 1 added to favourites, 2 removed from them, 3 unblocked, 4 blocked, 5 disliked
// (the match removed on both sides); the menu titles follow the new state
public final class CacheTask implements OnCompleteListener {
    public final ProfileActivity activity;
    public final int kind;

    public CacheTask(ProfileActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        ProfileActivity activity = this.activity;
        // Once the activity is finishing, nothing happens: no error handling, flag change or
        // toast.
        if (activity.isFinishing()) return;
        if (!task.isSuccessful()) {
            activity.onLoadError(task.getException());
            return;
        }
        switch (kind) {
            case 1:
                activity.isFavorites = true;
                activity.showToast(R.string.profile_favorited);
                break;
            case 2:
                activity.isFavorites = false;
                activity.showToast(R.string.profile_unfavorited);
                break;
            case 3:
                activity.isBlocked = false;
                activity.showToast(R.string.profile_unblocked);
                break;
            case 4:
                activity.isBlocked = true;
                activity.showToast(R.string.profile_blocked);
                break;
            // Kind 5 and any other unlisted kind land here and clear isMatched.
            default:
                activity.isMatched = false;
                activity.showToast(R.string.profile_disliked);
        }
        // update runs after the flag change so the menu titles read the new value.
        activity.update();
    }
}
