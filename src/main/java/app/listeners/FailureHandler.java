package app.listeners;

import app.profile.tasks.ProfileRepository;

import com.google.android.gms.tasks.OnFailureListener;

import java.util.Set;

// Failure listeners merged by R8 (tag, target, arg): 1 = a settings change was not saved (target SettingsActivity, arg
// the changes), 3 = a profile fetch failed (target ProfileRepository, arg the id)
public final class FailureHandler implements OnFailureListener {
    public final int tag;
    public final Object target;
    public final Object arg;

    public FailureHandler(int tag, Object target, Object arg) {
        this.tag = tag;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (tag) {
            case 1:
                ((android.util.ArrayMap) arg).clear();
                ((com.chat.chinadating.Settings.SettingsActivity) target).arrayMapPool.release(arg);
                ((com.chat.chinadating.Settings.SettingsActivity) target).showToast(com.chat.chinadating.R.string.error_occurred);
                return;
            case 3:
                ((Set) ((ProfileRepository) target).inFlight).remove(arg);
                return;
            default:
        }
    }
}
