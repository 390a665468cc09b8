package app.delete.callbacks;

import android.content.Context;

import java.util.concurrent.Executor;

// Clears what the app keeps on the device about a data category after it was deleted (its cached lists and paging cursors)
public final class NotificationCleaner {
    public static void clearNotifications(Context context, String category, String userId, Executor executor) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            for (String prefix : prefixesOf(category))
                app.getSharedPreferences(prefix + userId, Context.MODE_PRIVATE).edit().clear().apply();
        });
    }

    // Clears the cached lists and cursors of every category for the signed-in user (SystemMetricsActivity's cleanup,
    // chat MetricsUpdateTask 2)
    public static void clean(Context context) {
        com.google.firebase.auth.FirebaseUser user = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        Context app = context.getApplicationContext();
        for (String category : new String[]{"matches", "favors", "likes", "visits", "block", "loves", "nopes", "chats"})
            for (String prefix : prefixesOf(category))
                app.getSharedPreferences(prefix + user.getUid(), Context.MODE_PRIVATE).edit().clear().apply();
    }

    static String[] prefixesOf(String category) {
        switch (category) {
            case "matches": return new String[]{"matches_cache_", "matches_cursors_"};
            case "favors": return new String[]{"favorites_cursors_"};
            case "likes": return new String[]{"likes_cursors_"};
            case "visits": return new String[]{"visitors_cache_", "visitors_cursors_"};
            case "block": return new String[]{"blocks_cache_"};
            case "loves": return new String[]{"loves_cache_", "loves_cursors_"};
            case "nopes": return new String[]{"nopes_cache_", "nopes_cursors_"};
            case "chats": return new String[]{"chat_cache_"};
            default: return new String[0];
        }
    }
}
