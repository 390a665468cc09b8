/*
 * Tests UserPostsActivity with posts seeded by post(). The list shows only posts whose post_user
 * is the signed-in uid, and with none it shows an empty text. A row's popup deletes one post after
 * confirmation, and the fab deletes all of the user's posts after confirmation. Each deletion is
 * checked in Firestore, and another user's post must survive.
 */
package com.chat.chinadating.Posts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.posts.PostPopupListener;

import com.chat.chinadating.R;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> "My posts" row (SettingsFragment.bindRow, DialogButtonClick 11: a plain Intent) -> UserPostsActivity. */
public class UserPostsActivityTest extends AppTest {
    /**
     * Builds a posts/{id} document; every field is fixed except the id, the owner uid and the
     * text.
     */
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
        // Owned by "u2", not the signed-in user, so it must not be listed.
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

    /**
     * Presses the positive button of the latest dialog, the confirmation both delete paths show.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thePostMenuDeletesOnePost() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", me, "My trip to Xi'an"));
        put("posts/p2", post("p2", me, "Dumplings"));
        UserPostsActivity posts = launch(UserPostsActivity.class, new Intent());
        waitFor(() -> texts(posts).contains("Dumplings"));
        RecyclerView list = (RecyclerView) posts.binding.recyclerView;
        PostViewHolder row = (PostViewHolder) list.findViewHolderForAdapterPosition(0);
        // Row 0 may hold either post, so the deleted id is read from the row and the other id is
        // the one that must survive.
        String deleted = row.postId, kept = deleted.equals("p1") ? "p2" : "p1";
        // Drives the row's popup listener directly with a menu item carrying the delete id.
        new PostPopupListener(row).onMenuItemClick(new RoboMenuItem(R.id.book_delete_post));
        confirm();
        waitFor(() -> posts.items.size() == 1);
        assertFalse(await(doc("posts/" + deleted).get()).exists());
        assertTrue(await(doc("posts/" + kept).get()).exists());
    }

    @Test
    public void theButtonDeletesAllMyPostsOnly() {
        String me = signUp("mei@example.com", "secret1");
        put("posts/p1", post("p1", me, "My trip to Xi'an"));
        put("posts/p2", post("p2", "u2", "Someone else's post"));
        UserPostsActivity posts = launch(UserPostsActivity.class, new Intent());
        waitFor(() -> texts(posts).contains("My trip to Xi'an"));
        ((android.view.View) posts.binding.fab).performClick();
        // The fab asks for confirmation; after it, p1 (mine) is deleted and p2 (u2's) must remain.
        confirm();
        waitFor(() -> texts(posts).contains("You have not written any posts yet"));
        assertFalse(await(doc("posts/p1").get()).exists());
        assertTrue(await(doc("posts/p2").get()).exists());
        // The fab must be enabled again once the deletion has finished.
        assertTrue(((android.view.View) posts.binding.fab).isEnabled());
    }
}
