/*
 * Builds the push notification channel in two steps: create fixes its id, name and high
 * importance, and configure adds a description, vibration and the launcher badge.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/** API 26+ helpers of MyFirebaseMessagingService: the push notification channel. */
public final class ChannelHelper {
    /**
     * Only static helpers, so no instances.
     */
    private ChannelHelper() {}

    public static NotificationChannel create() {
        return new NotificationChannel("fcm_default_channel", "Notifications", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Must run before the channel is registered with NotificationManager, because the app cannot
     * change a channel's behaviour once it has been created.
     */
    public static void configure(NotificationChannel channel) {
        channel.setDescription("Messages, matches, likes and visits");
        channel.enableVibration(true);
        channel.setShowBadge(true);
    }
}
