/*
 * Writes one string into the activity's SharedPreferences with apply. Action 0 stores it under
 * "pe_cache_" plus the key. Any other action stores it under "img_cache_" plus the key without its
 * first four characters.
 */
package app.profile.tasks;

import com.chat.chinadating.Profile.ProfileEditActivity;

public final class PreferenceWriteTask implements Runnable {

    public final int action;
    public final ProfileEditActivity activity;
    public final String key;
    public final String value;

    public PreferenceWriteTask(ProfileEditActivity activity, String key, String value, int action) {
        this.action = action;
        this.activity = activity;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        ProfileEditActivity a = activity;
        switch (action) {

            // persist to SharedPreferences (pe_cache_)
            case 0: {
                android.content.SharedPreferences.Editor ed = a.prefs.edit();
                ed.putString("pe_cache_" + key, value).apply();
                break;
            }

            // persist to SharedPreferences (img_cache_), dropping the 4-character key prefix
            default: {
                // For key "img_3" this gives "3", stored as "img_cache_3", which ImageDecodeTask's
                // default case removes. A key shorter than four characters throws
                // StringIndexOutOfBoundsException.
                String pk = key.substring(4);
                a.prefs.edit()
                        .putString("img_cache_" + pk, value)
                        .apply();
                break;
            }
        }
    }
}
