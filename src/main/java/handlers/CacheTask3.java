package handlers;

import android.content.Context;

/** The relative-time update frequencies (values as stored in prefs "app_settings", labels as shown), loaded once. */
public final class CacheTask3 {

    public static String[] entryLabels;
    public static String[] entryValues;

    public static void loadEntries(Context context) {
        entryValues = new String[] {"frequent", "balanced", "battery_saving"};
        entryLabels = new String[] {
            context.getString(com.chat.chinadating.R.string.update_frequency_frequent),
            context.getString(com.chat.chinadating.R.string.update_frequency_balanced),
            context.getString(com.chat.chinadating.R.string.update_frequency_battery_saving)
        };
    }
}
