package app.chat.handlers;

import java.util.Map;

// The settings screen's values read from the user document (UserProfileStore 0): show_gender, show_location and the
// user's own user_city, user_state, user_country; empty when the document holds none of them
public final class SettingsSnapshot {
    public final Map<String, String> entries;

    public SettingsSnapshot(Map<String, String> entries) {
        this.entries = entries;
    }
}
