/*
 * Robolectric tests, built on AdminTest helpers, for the admin path from the reported-users list
 * to one user's chats and on to a single conversation. Chat documents are seeded under
 * users/u2/chats/u3. Each hop is checked through the intent the screen starts and the extras it
 * carries.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminChatViewActivityTest extends AdminTest {
    @Test
    public void showsTheReportedUsersChatsAndOpensOne() {
        signUpAdmin();
        // The chat id is the receiver's id; u2 is both the sender and the user whose chats the
        // admin views.
        put("users/u2/chats/u3", map("user_receiver", "u3", "user_sender", "u2", "user_name", "Tom",
                "user_message", "See you", "user_datesent", Timestamp.now(), "user_unread", 0));
        ReportedUsersActivity reported = reportedUsers();
        // The dashboard action on the first reported user must hand u2 on as the target.
        chooseForFirstUser(reported, R.id.action_admin_dashboard);
        Intent next = started(reported);
        assertEquals("u2", next.getStringExtra("target_user_id"));

        AdminChatViewActivity chats = launch(AdminChatViewActivity.class, next);
        waitFor(() -> texts(chats).contains("See you"));
        // Clicking the first row must forward both the viewed user and the chat partner from that
        // document.
        chats.binding.list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(chats);
        assertEquals(AdminMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u2", open.getStringExtra("target_user_id"));
        assertEquals("u3", open.getStringExtra("user_receiver"));
    }

    @Test
    public void theUserScreensCloseWithoutTheirUser() {
        signUpAdmin();
        fromHub(hub -> hub.binding.reportedUsersRow);
        assertTrue(launch(AdminChatViewActivity.class, new Intent()).isFinishing());
        // A target id alone is not enough for the message screen; it also needs the receiver.
        assertTrue(launch(AdminMessageActivity.class, new Intent().putExtra("target_user_id", "u2")).isFinishing());
        assertTrue(launch(ReportedUserDelete.class, new Intent()).isFinishing());
        // Only the latest toast is checked, so this confirms the text for the last launch,
        // ReportedUserDelete.
        assertEquals("No user selected", ShadowToast.getTextOfLatestToast());
    }

    /** The chats pager hands a background refresh to the list through the dispatcher it was given: a garbage
     * collection once the list is set up must not take that dispatcher away. */
    @Test
    public void theListStillHearsTheChatsPagerAfterAGarbageCollection() {
        signUpAdmin();
        put("users/u2/chats/u3", map("user_receiver", "u3", "user_sender", "u2", "user_name", "Tom",
                "user_message", "See you", "user_datesent", Timestamp.now(), "user_unread", 0));
        AdminChatViewActivity chats = launch(AdminChatViewActivity.class, new Intent().putExtra("target_user_id", "u2"));
        waitFor(() -> texts(chats).contains("See you"));
        System.gc();
        // The object behind cacheRef must still be reachable after the collection.
        assertNotNull(chats.memoryCache.cacheRef.get());
    }
}
