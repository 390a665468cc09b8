package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminMessageActivityTest extends AdminTest {
    // Opened by AdminChatViewActivity's row (AdminChatAdapter) with the looked-at user and the chat partner
    private AdminMessageActivity open() {
        signUpAdmin();
        put("users/u3", map("user_uid", "u3", "user_name", "Tom"));
        put("users/u2/chats/u3/chats/m1", map("chat_sender", "u3", "chat_receiver", "u2", "chat_message", "Hello Lily",
                "chat_datesent", Timestamp.now(), "chat_seenchat", "no"));
        fromHub(hub -> hub.binding.reportedUsersRow);
        AdminMessageActivity screen = launch(AdminMessageActivity.class,
                new Intent().putExtra("target_user_id", "u2").putExtra("user_receiver", "u3"));
        waitFor(() -> texts(screen).contains("Hello Lily"));
        return screen;
    }

    @Test
    public void showsTheConversationAndSendsAsTheUser() {
        AdminMessageActivity screen = open();
        assertTrue(texts(screen).contains("Tom"));
        ((EditText) screen.binding.messageInput).setText("Admin here");
        screen.binding.sendButton.performClick();
        waitFor(() -> texts(screen).contains("Admin here") && get("users/u3/chats/u2") != null);
        assertEquals("Admin here", get("users/u3/chats/u2").get("user_message"));
        assertEquals("Admin here", get("users/u2/chats/u3").get("user_message"));
    }

    @Test
    public void emptyMessageIsNotSent() {
        AdminMessageActivity screen = open();
        screen.binding.sendButton.performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
    }
}
