package com.chat.chinadating.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class MessageActivityTest extends AppTest {
    /**
     * A minimal user document: name, thumb and status.
     */
    private static Map<String, Object> user(String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("user_name", name);
        m.put("user_thumb", "thumb");
        m.put("user_status", "online");
        return m;
    }

    /**
     * Each user has their own copy of a conversation, at users/{owner}/chats/{partner}/chats.
     */
    private static QuerySnapshot messages(String owner, String partner) {
        return await(FirebaseFirestore.getInstance().collection("users").document(owner).collection("chats")
                .document(partner).collection("chats").get());
    }

    /** ChatListFragment row -> MessageActivity(user_sender); type a text, tap send: stored for both users, shown. */
    @Test
    public void sendStoresMessageForBothUsers() {
        String me = signUp("me@example.com", "secret1");
        put("users/" + me, user("Mia"));
        put("users/u2", user("Lee"));
        MessageActivity chat = launch(MessageActivity.class, new Intent().putExtra("user_sender", "u2"));
        ((EditText) chat.findViewById(R.id.message_text)).setText("Hello Lee");
        chat.findViewById(R.id.message_send_button).performClick();
        // Wait on the partner's copy, then check the sender's own copy: a send writes both.
        waitFor(() -> messages("u2", me).size() == 1);
        assertEquals("Hello Lee", messages(me, "u2").getDocuments().get(0).getString("chat_message"));
        // The partner's conversation document counts one unread message after one send.
        assertEquals(1L, (long) await(doc("users/u2/chats/" + me).get()).getLong("user_unread"));
        waitFor(() -> texts(chat).contains("Hello Lee"));
    }

    /** A message the other user sends (written to my copy of the conversation) appears in the open chat. */
    @Test
    public void messageFromTheOtherUserAppears() {
        String me = signUp("me@example.com", "secret1");
        put("users/" + me, user("Mia"));
        put("users/u2", user("Lee"));
        MessageActivity chat = launch(MessageActivity.class, new Intent().putExtra("user_sender", "u2"));
        Map<String, Object> m = new HashMap<>();
        m.put("chat_datesent", Timestamp.now());
        m.put("chat_sender", "u2");
        m.put("chat_receiver", me);
        m.put("chat_message", "Hi Mia");
        m.put("chat_seenchat", "no");
        // Written only to my copy. The open chat's listener must pick it up without any action.
        put("users/" + me + "/chats/u2/chats/m1", m);
        waitFor(() -> texts(chat).contains("Hi Mia"));
    }

    /** Tapping send with nothing typed asks for a message and stores nothing. */
    @Test
    public void emptyMessageIsNotSent() {
        String me = signUp("me@example.com", "secret1");
        put("users/u2", user("Lee"));
        MessageActivity chat = launch(MessageActivity.class, new Intent().putExtra("user_sender", "u2"));
        ((EditText) chat.findViewById(R.id.message_text)).setText("   ");
        chat.findViewById(R.id.message_send_button).performClick();
        // Let pending work run before asserting that nothing was stored.
        idle();
        assertEquals("Type a message first", ShadowToast.getTextOfLatestToast());
        assertTrue(messages(me, "u2").isEmpty());
    }

    /** The attach icon opens the image picker (the send icon sends the text: the buttons are not swapped). */
    @Test
    public void attachOpensTheImagePicker() {
        signUp("me@example.com", "secret1");
        MessageActivity chat = launch(MessageActivity.class, new Intent().putExtra("user_sender", "u2"));
        chat.findViewById(R.id.message_attach_button).performClick();
        // The picker arrives wrapped in a chooser, and the real intent is its EXTRA_INTENT.
        Intent picker = started(chat).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    /** Opening a conversation with unread messages: its badge count goes to 0, both copies marked seen. */
    @Test
    public void openingTheChatMarksItRead() {
        String me = signUp("me@example.com", "secret1");
        // Two unread in my conversation document. Opening the chat must reset the count to 0.
        put("users/" + me + "/chats/u2", new HashMap<>(Map.of("user_receiver", "u2", "user_unread", 2L)));
        Map<String, Object> m = new HashMap<>(Map.of("chat_datesent", Timestamp.now(), "chat_sender", "u2",
                "chat_receiver", me, "chat_message", "Hi", "chat_seenchat", "no"));
        // The same unseen message is in both copies, so both can be checked as marked seen.
        put("users/" + me + "/chats/u2/chats/m1", m);
        put("users/u2/chats/" + me + "/chats/m1", m);
        launch(MessageActivity.class, new Intent().putExtra("user_sender", "u2"));
        // Wait on the partner's copy, then check mine and the unread count.
        waitFor(() -> "yes".equals(get("users/u2/chats/" + me + "/chats/m1").get("chat_seenchat")));
        assertEquals("yes", get("users/" + me + "/chats/u2/chats/m1").get("chat_seenchat"));
        assertEquals(0L, get("users/" + me + "/chats/u2").get("user_unread"));
    }
}
