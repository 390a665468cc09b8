package app.chat;

import java.util.Locale;

// Error texts of a failed chats load that are worth a retry (network trouble) rather than a message
public final class ChatUtils {
    private ChatUtils() {
    }

    public static boolean isRetryable(String error) {
        if (error == null) return false;
        String e = error.toLowerCase(Locale.ROOT);
        return e.contains("network") || e.contains("unavailable") || e.contains("timeout") || e.contains("timed out")
                || e.contains("deadline") || e.contains("connect");
    }
}
