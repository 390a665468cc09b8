package com.chat.chinadating.Posts;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> "My posts" row (SettingsFragment.bindRow, DialogButtonClick 11: a plain Intent) -> UserPostsActivity. */
public class UserPostsActivityTest extends AppTest {
    static Map<String, Object> post(String id, String user, String text) {
        Map<String, Object> p = new HashMap<>();
        p.put("post_uid", id);
        p.put("post_user", user);
        p.put("post_date", new Timestamp(1700000000L, 0));
        p.put("post_texts", text);
        p.put("post_image", "image");
        p.put("post_uname", "Mei");
        p.put("post_uthumb", "");
        return p;
    }

    @Test
    public void showsOnlyTheUsersOwnPosts() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", me, "My trip to Xi'an"));
        put("posts/p2", post("p2", "u2", "Someone else's post"));
        UserPostsActivity posts = launch(UserPostsActivity.class, new Intent());
        waitFor(() -> texts(posts).contains("My trip to Xi'an"));
        assertFalse(texts(posts).contains("Someone else's post"));
    }

    @Test
    public void noPostsShowsTheEmptyText() {
        signUp("mei@example.com", "secret1");
        UserPostsActivity posts = launch(UserPostsActivity.class, new Intent());
        waitFor(() -> texts(posts).contains("You have not written any posts yet"));
    }
}
