package app.matches.tasks;

import android.content.SharedPreferences;

// The daily swipe counter of the swipe screen, kept in the preferences per user
public final class CacheEntry {
    public final SharedPreferences prefs;
    public String userId;
    public int count;
    // Epoch seconds when the count starts again; 0 = no swipe counted yet
    public long resetAt;

    public CacheEntry(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public final void load(String uid) {
        userId = uid;
        count = prefs.getInt("swipe_count_" + uid, 0);
        resetAt = prefs.getLong("swipe_reset_" + uid, 0L);
    }

    public final void save() {
        if (userId != null)
            prefs.edit().putInt("swipe_count_" + userId, count).putLong("swipe_reset_" + userId, resetAt).apply();
    }
}
