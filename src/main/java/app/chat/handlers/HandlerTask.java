package app.chat.handlers;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.chat.chinadating.R;
import com.chat.chinadating.Settings.SettingsActivity;

// Runnables of the settings screen (activity, kind): 1 = shows the settings kept in the SettingsCache preferences
// (whom the users grid and the swipe cards show: show_gender, show_location)
public final class HandlerTask implements Runnable {
    public final SettingsActivity activity;
    public final int kind;

    public HandlerTask(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        SettingsActivity activity = this.activity;
        if (activity.destroyed.get()) return;
        SharedPreferences cache = activity.getSharedPreferences("SettingsCache", 0);
        ((TextView) activity.findViewById(R.id.settings_gender_value)).setText(cache.getString("show_gender", "Any"));
        ((TextView) activity.findViewById(R.id.settings_location_value)).setText(cache.getString("show_location", "Anywhere"));
    }
}
