package app.profile.tasks;

import java.util.Map;

// A cached user profile (ProfileRepository): its fields and when they were read; kept for a day
public final class CacheEntry2 {
    public static final long MAX_AGE = 24L * 60 * 60 * 1000;
    public final Map data;
    public final long timestamp;

    public CacheEntry2(Map data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public final boolean isValid(long now) {
        return data != null && now - timestamp < MAX_AGE;
    }
}
