/*
 * Copies a map of profile values into AccountSettings.profileValues and refreshes the screen.
 * Kinds 0 to 2 copy every entry as is. Any other kind copies only non-null values that differ from
 * the stored ones, marks matching profile fields in loadedFields, and when anything changed calls
 * submitTask once before refreshing. All paths set dataLoaded; only the default path also clears
 * loadRequested.
 */
package app.chat.handlers;

import android.util.ArrayMap;

import com.chat.chinadating.Settings.AccountSettings;

public final class SettingsMapUpdater implements Runnable {

    public final int kind;
    public final AccountSettings settings;
    public final ArrayMap values;

    public SettingsMapUpdater(AccountSettings settings, ArrayMap values, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.values = values;
    }

    @Override
    public final void run() {
        ArrayMap values = this.values;
        AccountSettings settings = this.settings;

        switch (kind) {
            case 0:
                // putAll overwrites keys already present, including with null values, which the
                // default branch would skip.
                settings.profileValues.putAll(values);
                settings.dataLoaded = true;
                // Views are refreshed only while the binding exists; the values are stored in
                // profileValues either way.
                if (settings.binding != null) {
                    settings.updateViews();
                }
                break;
            case 1:
                settings.profileValues.putAll(values);
                settings.dataLoaded = true;
                if (settings.binding != null) {
                    settings.updateViews();
                }
                break;
            case 2:
                settings.profileValues.putAll(values);
                settings.dataLoaded = true;
                if (settings.binding != null) {
                    settings.updateViews();
                }
                break;
            default:
                String[] fields = AccountSettings.PROFILE_KEYS;
                String oldVal;
                int i = 0;
                boolean changed = false;
                while (i < values.size()) {
                    String key = (String) values.keyAt(i);
                    String val = (String) values.valueAt(i);
                    ArrayMap profile = settings.profileValues;
                    oldVal = (String) profile.get(key);

                    // Skips null values and unchanged ones, e.g. stored "a" and incoming "a" leave
                    // changed false, so no submit and no refresh.
                    if (val != null && !val.equals(oldVal)) {
                        profile.put(key, val);

                        // mark the matching profile field as loaded
                        for (int j = 0; j < 7; j++) {
                            if (fields[j].equals(key)) {
                                settings.loadedFields.put(j, true);
                                break;
                            }
                        }

                        changed = true;
                    }

                    i++;
                }

                // submitTask runs at most once per call, however many keys changed.
                if (changed) {
                    settings.submitTask();
                    if (settings.binding != null) {
                        settings.updateViews();
                    }
                }

                settings.dataLoaded = true;
                settings.loadRequested = false;
                break;
        }
    }
}
