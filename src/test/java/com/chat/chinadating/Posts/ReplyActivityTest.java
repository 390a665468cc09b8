/*
 * Tests ReplyActivity for post p1. A non-blank reply is stored as a comment under posts/p1 with
 * the author's uid and name, and the screen finishes with RESULT_OK and comment_added true. A
 * blank reply stores nothing and the screen stays open.
 */
package com.chat.chinadating.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.chat.chinadating.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import testing.AppTest;

/** CommentsActivity's menu "Write a comment" -> ReplyActivity (extra post_uid). */
public class ReplyActivityTest extends AppTest {
    /**
     * Reads every comment document under posts/p1 straight from Firestore, blocking until the
     * query completes.
     */
    static List<DocumentSnapshot> comments() {
        return await(FirebaseFirestore.getInstance().collection("posts").document("p1").collection("comments").get()).getDocuments();
    }

    @Test
    public void replyIsStoredUnderThePostWithTheAuthor() {
        String me = signUp("mei@example.com", "secret1");
        put("users/" + me, Map.of("user_name", "Mei", "user_thumb", "thumb"));
        ReplyActivity reply = launch(ReplyActivity.class, new Intent().putExtra("post_uid", "p1"));
        ((EditText) reply.findViewById(R.id.reply_input)).setText("  Lovely!  ");
        shadowOf(reply).clickMenuItem(R.id.reply);
        waitFor(reply::isFinishing);
        DocumentSnapshot comment = comments().get(0);
        // The input was "  Lovely!  ", so the stored text has its surrounding spaces trimmed.
        assertEquals("Lovely!", comment.getString("comment_texts"));
        assertEquals(me, comment.getString("comment_user"));
        assertEquals("Mei", comment.getString("user_name"));
        assertEquals("p1", comment.getString("comment_post"));
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertTrue(shadowOf(reply).getResultIntent().getBooleanExtra("comment_added", false));
    }

    @Test
    public void emptyReplyIsNotStored() {
        signUp("mei@example.com", "secret1");
        ReplyActivity reply = launch(ReplyActivity.class, new Intent().putExtra("post_uid", "p1"));
        ((EditText) reply.findViewById(R.id.reply_input)).setText("   ");
        shadowOf(reply).clickMenuItem(R.id.reply);
        // No finish is expected here, so the test runs pending work once and then checks that
        // nothing happened.
        idle();
        assertFalse(reply.isFinishing());
        assertTrue(comments().isEmpty());
    }
}
