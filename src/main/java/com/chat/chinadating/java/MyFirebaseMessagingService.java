/*
 * Handles Firebase Cloud Messaging events. Incoming messages are queued onto one background
 * thread. A refreshed token is merged into the signed-in user's Firestore document.
 * showNotification turns a message into either a system notification or, when that chat is already
 * open, a local broadcast. The notification's tap intent targets NotificationRouter and carries
 * the type, the sender and every data entry. On API 26 and later, onCreate registers a
 * notification channel before the service handles any message.
 */
package com.chat.chinadating.java;

import app.listeners.UiTaskRunner;

import app.chat.handlers.NamedThreadFactory;

/* Library code (imports used only by the library code below): out of the build, see README.
import app.notify.NotificationBuilder;
*/
import androidx.core.app.NotificationCompat;

import channels.ChannelHelper;

import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.auth.FirebaseUser;


import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.chat.chinadating.Message.MessageActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Maps a message type to a preference key. showNotification treats a stored false under that
     * key as the category being switched off; types missing from the map have no switch.
     */
    public static final Map CHANNEL_BY_TYPE;

    public static final ExecutorService EXECUTOR;

    static {
        // Built as an unmodifiable map with null and duplicate-key checks. A repeated type
        // therefore fails class initialization instead of silently replacing an entry.
        Map.Entry[] entries = {new AbstractMap.SimpleEntry<>("match", "alert_match"),
                new AbstractMap.SimpleEntry<>("chat",  "alert_chats"),
                new AbstractMap.SimpleEntry<>("like",  "alert_likes"),
                new AbstractMap.SimpleEntry<>("visit", "alert_visits")};
        HashMap map = new HashMap<>(4);
        for (int i = 0; i < 4; i++) {
            Map.Entry entry = entries[i];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (map.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        CHANNEL_BY_TYPE = Collections.unmodifiableMap(map);
        // A single worker thread, so messages are processed in arrival order and never
        // concurrently.
        EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory(2));
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Messages are handled one at a time on the single background executor.
        UiTaskRunner task = new UiTaskRunner(26, this, message);
        EXECUTOR.execute(task);
    }

    @Override
    public final void onNewToken(String token) {
        // Skip if no authenticated user
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        DocumentReference reference = FirebaseFirestore.getInstance()
                .collection("users")
                .document(user.getUid());
        Map.Entry[] entries = {new AbstractMap.SimpleEntry<>("user_token", token),
                new AbstractMap.SimpleEntry<>("token_type", "fcm")};
        HashMap map = new HashMap<>(2);
        for (int i = 0; i < 2; i++) {
            Map.Entry entry = entries[i];
            Object key = entry.getKey();
            Objects.requireNonNull(key);
            Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (map.put(key, value) != null) {
                throw new IllegalArgumentException("duplicate key: " + key);
            }
        }
        // merge: only updates the token fields, doesn't overwrite the full user document
        reference.set(Collections.unmodifiableMap(map), SetOptions.merge());
    }

    public final void showNotification(String title, String body, Map data, String type) {
        // Per-category toggles; unknown types are always shown
        SharedPreferences prefs = getSharedPreferences("NotificationPrefs", MODE_PRIVATE);
        String channelId = (String) CHANNEL_BY_TYPE.get(type);
        // Example: type "like" maps to "alert_likes", and if that preference is stored as false
        // the method returns here. A missing preference defaults to true. An unmapped type gives a
        // null key and skips the check.
        if (channelId != null && !prefs.getBoolean(channelId, true)) return;

        // May be null. A null sender never matches the active chat below, because equals returns
        // false for null.
        final String senderId = (String) data.get("user_sender");

        // ── Build the tap destination ─────────────────────────────────────
        Intent intent = new Intent(this, NotificationRouter.class)
                .putExtra("type", type)
                .putExtra("user_sender", senderId);

        // Copy all data keys for forwarding
        for (Map.Entry e : (Set<Map.Entry>) data.entrySet()) {
            // These entries are copied after the fixed extras, so a data entry named type or
            // user_sender replaces them. Every key and value must be a String, or the cast throws.
            intent.putExtra((String) e.getKey(), (String) e.getValue());
        }

        if ("chat".equals(type)) {
            // ── Suppress if user is already in that conversation ──────────
            String activeUser = MessageActivity.activeChatUser;
            // When the chat screen already shows this sender, a local broadcast with the title,
            // body and data is sent instead of a notification.
            if (activeUser != null && activeUser.equals(senderId)) {
                Intent inChat = new Intent("IN_CHAT_MESSAGE")
                        .putExtra("title", title)
                        .putExtra("body", body);
                for (Map.Entry e : (Set<Map.Entry>) data.entrySet())
                    inChat.putExtra((String) e.getKey(), (String) e.getValue());
                LocalBroadcastManager.getInstance(this).sendBroadcast(inChat);
                return;
            }
        }

        try {
            // The current time cut to an int serves as both the notification id and the request
            // code. Each notification therefore gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT does not overwrite earlier ones. Two notifications in the same
            // millisecond share an id, so the later replaces the earlier.
            int notifId = (int) System.currentTimeMillis();
            PendingIntent pi = PendingIntent.getActivity(
                    this,
                    notifId,
                    intent,
                    Build.VERSION.SDK_INT >= 23
                            ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "fcm_default_channel");
            /* Library code (core, inlined bodies of the NotificationCompat.Builder setters): out of the build, see README.
            builder.mNotification.icon = 2131231067;
            builder.mContentTitle = NotificationBuilder.limitCharSequenceLength(title);
            builder.mContentText = NotificationBuilder.limitCharSequenceLength(body);
            */
            builder.setSmallIcon(2131231067);
            builder.setContentTitle(title);
            builder.setContentText(body);
            builder.setAutoCancel(true);
            /* Library code (core, inlined bodies of the NotificationCompat.Builder setters): out of the build, see README.
            builder.mPriority = 1; // high priority
            builder.mContentIntent = pi;
            */
            builder.setPriority(1); // high priority
            builder.setContentIntent(pi);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            /* Library code (core, inlined body of NotificationCompat.BigTextStyle.bigText): out of the build, see README.
            style.mBigText = NotificationBuilder.limitCharSequenceLength(body);
            */
            style.bigText(body);
            // BigTextStyle lets the full body show when the notification is expanded, rather than
            // just the one collapsed line.
            builder.setStyle(style);

            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.notify(notifId, builder.build());
        } catch (Exception ignored) { /* never crash on notify() */ }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, so older releases skip this step.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel ch = ChannelHelper.create();
            ChannelHelper.configure(ch);
            NotificationManager nm =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) nm.createNotificationChannel(ch);
        }
    }
}
