package com.chat.chinadating.java;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Message.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTest;

public class NotificationRouterTest extends AppTest {
    @Before
    public void noChatOpen() {
        // Robolectric never destroys an earlier test's MessageActivity, which would leave its conversation "open".
        com.chat.chinadating.Message.MessageActivity.activeChatUser = null;
    }

    private static Intent tap(String title) {
        // The last notification with a matching title wins. With no match, shown stays null and
        // the next line throws.
        Notification shown = null;
        for (Notification n : MyFirebaseMessagingServiceTest.notifications().getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) shown = n;
        }
        // The tap fires this saved intent. It must go to the router, which then picks the screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationRouter.class.getName(), tap.getComponent().getClassName());
        NotificationRouter router = launch(NotificationRouter.class, tap);
        // The screen the router itself started, or null.
        return started(router);
    }

    /** Tapping a chat notification opens that conversation; a like notification opens Likes. */
    @Test
    public void tapOpensTheScreenOfTheType() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(MyFirebaseMessagingServiceTest.push("chat", "Lee", "Hello", "u2"));
        waitFor(() -> MyFirebaseMessagingServiceTest.notifications().size() == 1);
        Intent chat = tap("Lee");
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The push's sender id is passed on as the chat's user_sender extra.
        assertEquals("u2", chat.getStringExtra("user_sender"));
        service.onMessageReceived(MyFirebaseMessagingServiceTest.push("like", "You have a new like", "Lee", "u2"));
        // The chat notification is still posted, so the count is now two.
        waitFor(() -> MyFirebaseMessagingServiceTest.notifications().size() == 2);
        assertEquals(LikesActivity.class.getName(), tap("You have a new like").getComponent().getClassName());
    }

    /** A notification of an unknown type falls back to the main screen. */
    @Test
    public void unknownTypeOpensMain() {
        // The router is started directly with only a type extra; no notification is needed.
        Intent next = started(launch(NotificationRouter.class, new Intent().putExtra("type", "promo")));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
