package app.profile.tasks;

import java.util.HashMap;
import java.util.Map;

// The user's profile fields as kept in the profile cache store; complete when every editor field is there
public final class CachedProfile {
    public final Map values;
    public final boolean complete;

    public CachedProfile(Map values, boolean complete) {
        this.values = values;
        this.complete = complete;
    }

    public static CachedProfile from(HashMap stored) {
        HashMap values = new HashMap(stored);
        boolean complete = true;
        for (String field : ViewIds.FIELDS) {
            if (!values.containsKey("user_" + field)) complete = false;
        }
        return new CachedProfile(values, complete);
    }
}
