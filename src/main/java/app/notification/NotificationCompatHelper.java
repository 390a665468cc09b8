/*
 * Provides static one-line wrappers over platform calls for notification channels, broadcast
 * receiver registration, BitmapFactory.Options color fields, canvas out-clipping and picker
 * focusability. Each wrapper forwards its arguments unchanged, and the class holds no state.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Path;
import android.view.View;

import com.chat.chinadating.java.NumberPicker;

public abstract class NotificationCompatHelper {

    /**
     * High importance lets notifications make sound and appear as heads-up. The channel takes
     * effect only once it is passed to NotificationManager.createNotificationChannel.
     */
    public static NotificationChannel createDefaultChannel() {
        return new NotificationChannel("fcm_default_channel",
                "Default Channel",
                NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getFallbackChannel(NotificationManager notificationManager) {
        // Returns null until a channel with this ID has been created, which lets callers create
        // the fallback only when it is missing.
        return notificationManager.getNotificationChannel("fcm_fallback_notification_channel");
    }

    public static NotificationChannel createFallbackChannel(String name) {
        // Uses the same ID that getFallbackChannel looks up, so registering this channel is what
        // makes that lookup non-null.
        return new NotificationChannel("fcm_fallback_notification_channel",
                name,
                NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void showBadge(NotificationChannel notificationChannel) {
        notificationChannel.setShowBadge(true);
    }

    /**
     * Registers the receiver with the given receiver flags.
     */
    public static void registerReceiver(Context context,
                                        SuccessListener receiver,
                                        IntentFilter filter,
                                        int flags) {
        context.registerReceiver(receiver, filter, flags);
    }

    /**
     * Registers the receiver guarded by the Play Billing broadcast permission, with the given receiver flags.
     */
    public static void registerPlayBillingReceiver(Context context,
                                                   BroadcastReceiver receiver,
                                                   IntentFilter filter,
                                                   int flags) {

        String BROADCAST_PERMISSION = "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST";
        // Only senders holding this permission can deliver to the receiver. The null scheduler
        // makes onReceive run on the main thread.
        context.registerReceiver(receiver,
                filter,
                BROADCAST_PERMISSION,
                null,
                flags);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        // A null preferred color space leaves the choice to the decoder's default.
        options.inPreferredColorSpace = null;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options , ColorSpace value) {
        options.inPreferredColorSpace = value;
    }

    public static void clipCanvasOutPath(Canvas canvas , Path path) {
        // Removes the path's area from the clip, so later drawing skips it until the canvas is
        // restored.
        canvas.clipOutPath(path);
    }

    public static void setPickerFocusable(NumberPicker object) {
        object.setFocusable(View.FOCUSABLE);
    }

}
