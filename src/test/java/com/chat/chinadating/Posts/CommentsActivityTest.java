/*
 * Tests CommentsActivity for post p1. In the first test, a seeded comment appears, the overflow
 * menu starts ReplyActivity, and the reply's result is handed back so the new comment shows in the
 * list. The second test covers a post with no comments, where loading must still end.
 */
package com.chat.chinadating.Posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Posts tab -> a post's "Comment" (PostsClickHandler 1: extra post_uid) -> CommentsActivity; its menu -> ReplyActivity. */
public class CommentsActivityTest extends AppTest {
    @Test
    public void commentsShownAndAddedThroughReply() {
        signUp("mei@example.com", "secret1");
        Map<String, Object> c = new HashMap<>();
        c.put("comment_user", "u2");
        c.put("comment_date", new Timestamp(1700000000L, 0));
        c.put("comment_texts", "Nice photo!");
        c.put("comment_post", "p1");
        c.put("comment_uthumb", "");
        c.put("user_name", "Li Na");
        put("posts/p1/comments/c1", c);
        CommentsActivity comments = launch(CommentsActivity.class, new Intent().putExtra("post_uid", "p1"));
        waitFor(() -> texts(comments).contains("Nice photo!"));

        shadowOf(comments).clickMenuItem(R.id.overflowOption);
        // The intent CommentsActivity started for the overflow item is reused below to launch
        // ReplyActivity and to route its result back.
        Intent toReply = started(comments);
        assertEquals(ReplyActivity.class.getName(), toReply.getComponent().getClassName());
        ReplyActivity reply = launch(ReplyActivity.class, new Intent(toReply));
        ((EditText) reply.findViewById(R.id.reply_input)).setText("Where was it taken?");
        shadowOf(reply).clickMenuItem(R.id.reply);
        waitFor(reply::isFinishing);
        // The reply's result code and intent are delivered to CommentsActivity by hand, as the
        // response to the intent it started.
        shadowOf(comments).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        waitFor(() -> texts(comments).contains("Where was it taken?"));
    }

    @Test
    public void postWithoutCommentsEndsLoading() {
        signUp("mei@example.com", "secret1");
        CommentsActivity comments = launch(CommentsActivity.class, new Intent().putExtra("post_uid", "p1"));
        // With no comment documents, the loading flag must still clear and the refresh spinner
        // must stop.
        waitFor(() -> !comments.loading.get());
        assertFalse(((SwipeRefreshLayout) comments.binding.swipeRefresh).isRefreshing());
    }
}
