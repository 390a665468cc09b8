/*
 * Opens the admin message screen on the conversation between u2 and u3, seeded in u2's copy, after
 * signing in an admin and passing through the hub. The tests check that a typed message and a
 * picked picture are sent as u2 into both users' copies of the chat. A third test checks that an
 * empty message is refused with a toast.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class AdminMessageActivityTest extends AdminTest {
    // Opened by AdminChatViewActivity's row (AdminChatAdapter) with the looked-at user and the chat partner
    private AdminMessageActivity open() {
        signUpAdmin();
        // The partner's profile, whose name the first test expects on screen.
        put("users/u3", map("user_uid", "u3", "user_name", "Tom"));
        // One message from u3 in u2's copy; open() waits for it to appear before any test acts.
        put("users/u2/chats/u3/chats/m1", map("chat_sender", "u3", "chat_receiver", "u2", "chat_message", "Hello Lily",
                "chat_datesent", Timestamp.now(), "chat_seenchat", "no"));
        // The hub is opened first so the admin gate has answered before the message screen starts.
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
        // Waits for both the new bubble and u3's chat summary, which did not exist before the
        // send.
        waitFor(() -> texts(screen).contains("Admin here") && get("users/u3/chats/u2") != null);
        assertEquals("Admin here", get("users/u3/chats/u2").get("user_message"));
        // Both summaries carry the last message, so the send updates the partner's side and the
        // looked-at user's side.
        assertEquals("Admin here", get("users/u2/chats/u3").get("user_message"));
    }

    @Test
    public void sendsAPictureIntoBothCopies() {
        AdminMessageActivity screen = open();
        screen.binding.attachButton.performClick();
        Uri picture = Uri.parse("content://media/external/images/media/9");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // started(screen) is the picker Intent the attach button launched; the picked URI comes
        // back as its result.
        shadowOf(screen).receiveResult(started(screen), Activity.RESULT_OK, new Intent().setData(picture));
        // u3's copy had no messages before, so its first document is the new picture message.
        waitFor(() -> !await(doc("users/u3/chats/u2").collection("chats").get()).isEmpty());
        Map<String, Object> theirs = await(doc("users/u3/chats/u2").collection("chats").get()).getDocuments().get(0).getData();
        String id = await(doc("users/u3/chats/u2").collection("chats").get()).getDocuments().get(0).getId();
        // u2's copy holds a message with the same id and the same fields.
        assertEquals(theirs, get("users/u2/chats/u3/chats/" + id));
        // The message is sent as u2, the looked-at user, not as the admin.
        assertEquals("u2", theirs.get("chat_sender"));
        assertTrue(((String) theirs.get("chat_image")).startsWith("file:"));
        // The list then holds the seeded message and the picture.
        waitFor(() -> screen.adapter.getItemCount() == 2);
    }

    @Test
    public void emptyMessageIsNotSent() {
        AdminMessageActivity screen = open();
        // Send is pressed with the input left empty.
        screen.binding.sendButton.performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
    }
}
