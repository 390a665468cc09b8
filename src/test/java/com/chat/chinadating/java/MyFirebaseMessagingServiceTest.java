package com.chat.chinadating.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import testing.AppTest;

public class MyFirebaseMessagingServiceTest extends AppTest {
    @Before
    public void noChatOpen() {
        // Robolectric never destroys an earlier test's MessageActivity, which would leave its conversation "open".
        com.chat.chinadating.Message.MessageActivity.activeChatUser = null;
    }

    static RemoteMessage push(String type, String title, String body, String sender) {
        // Every field travels as a data key; the message has no notification part.
        return new RemoteMessage.Builder("app@fcm.googleapis.com").addData("type", type).addData("title", title)
                .addData("body", body).addData("user_sender", sender).build();
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static List<String> titles() {
        List<String> out = new ArrayList<>();
        // The order of titles follows the manager's list, so callers compare a set or a single
        // entry.
        for (Notification n : notifications().getAllNotifications()) out.add(n.extras.getString(Notification.EXTRA_TITLE));
        return out;
    }

    /** One notification per message type (chat, match, like, visit), on the app's channel. */
    @Test
    public void eachTypeIsNotified() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        String[] types = {"chat", "match", "like", "visit"};
        for (int i = 0; i < types.length; i++) {
            service.onMessageReceived(push(types[i], "Title " + types[i], "Body", "u2"));
            // Copied into an effectively final local for the lambda. Waiting after each message
            // makes sure each one is counted before the next is sent.
            int count = i + 1;
            waitFor(() -> notifications().size() == count);
        }
        // Compared as a set: the order of posting is not checked.
        assertEquals(Set.of("Title chat", "Title match", "Title like", "Title visit"), Set.copyOf(titles()));
        // Only the first notification's channel is checked.
        assertEquals("fcm_default_channel", notifications().getAllNotifications().get(0).getChannelId());
    }

    /** The user's alert settings (kept by NotificationActivity in NotificationPrefs): likes off, chats on. */
    @Test
    public void switchedOffTypeIsNotNotified() {
        // commit, not apply, so the switches are on disk before the service is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("alert_likes", false).putBoolean("alert_chats", true).commit();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(push("like", "You have a new like", "Lee likes you", "u2"));
        service.onMessageReceived(push("chat", "Lee", "Hello", "u2"));
        // The chat notification arrives. The extra idle then gives a late like notification time
        // to appear, so the single title shows it never came.
        waitFor(() -> notifications().size() == 1);
        idle();
        assertEquals(List.of("Lee"), titles());
    }

    /** A new FCM token is stored on the signed-in user's document, beside what is there. */
    @Test
    public void newTokenIsStoredOnTheUser() {
        String me = signUp("me@example.com", "secret1");
        // The user document already holds a name. The token write must keep it, as the last
        // assertion checks.
        put("users/" + me, new java.util.HashMap<>(java.util.Map.of("user_name", "Mia")));
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-123");
        waitFor(() -> "tok-123".equals(get("users/" + me).get("user_token")));
        assertEquals("Mia", get("users/" + me).get("user_name"));
    }

    /** Signed out: the token is not written anywhere. */
    @Test
    public void newTokenWhileSignedOutStoresNothing() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-123");
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Not even an empty users document may be created while signed out.
        assertEquals(0, await(com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("users").get()).size());
    }
}
