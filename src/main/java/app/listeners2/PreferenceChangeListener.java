/*
 * When the "time_update_frequency" preference changes, rereads it from the app's prefs and passes
 * it to applyUpdateFrequency, using "balanced" if unset; all other keys are ignored.
 */
package app.listeners2;

import android.content.SharedPreferences;

import com.chat.chinadating.Main.MainApplication;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final MainApplication app;
    public PreferenceChangeListener(MainApplication app) { this.app = app; }
    @Override public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        MainApplication app = this.app;
        if ("time_update_frequency".equals(key)) {
            MainApplication.applyUpdateFrequency(app.prefs.getString("time_update_frequency", "balanced"));
        }
    }
}
