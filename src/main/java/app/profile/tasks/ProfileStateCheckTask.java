/*
 * Runs in the background and decides what must be fetched over the network. Profile fields are
 * sought first in the native cache, then memory, then preferences, and the first hit ends the
 * search. Image data is restored from preferences only when force is set. Only the parts still
 * missing are requested through fetchProfile, and the loading flag is cleared however the task
 * ends.
 */
package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileEditActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ProfileStateCheckTask implements Runnable {

    public final ProfileEditActivity activity;
    public final boolean validate;
    public final boolean force;

    public ProfileStateCheckTask(ProfileEditActivity activity, boolean validate, boolean force) {
        this.activity = activity;
        this.validate = validate;
        this.force = force;
    }

    @Override
    public void run() {
        final ProfileEditActivity a = activity;
        final AtomicBoolean fetching = a.loading;
        try {
            boolean v = true;
            if (validate) {
                // Short-circuit order means later caches are not read once one succeeds.
                v = a.loadFromNativeCache() || a.loadFromMemoryCache() || a.loadFromPrefs();
            }
            boolean f = true;
            if (force) {
                f = a.restoreImagePrefs();
            }
            if (!v || !f) {
                // With validate set, no cache hit and force unset, this calls fetchProfile(true,
                // false), so only the profile fields are fetched.
                a.fetchProfile(!v, !f);
            }
        } finally {
            // Cleared in finally so an exception cannot leave loading stuck at true and block
            // later checks.
            fetching.set(false);
        }
    }
}
