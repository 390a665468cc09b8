/*
 * Robolectric tests for the screen listing who liked the signed-in user. Each test signs up, seeds
 * like documents through like() and launches LikesActivity. It then waits on the shown texts, the
 * adapter count, the Firestore document or the per-user SharedPreferences file likes_cache_ plus
 * the user id. The last two tests also read LikesCacheManager's stored keys (like_ plus liker id,
 * deleted_ids) and its pendingWrites queue.
 */
package com.chat.chinadating.Likes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Likes row (SettingsFragment.bindRow) or a like notification: who liked me. Paging and row removal stand for the eight list screens. */
public class LikesActivityTest extends AppTest {
    /** A like as LikeOperation writes it into the liked user's likes. */
    static void like(String me, String id, String name, long seconds) {
        // The document id is the liker's id, so a removal can be checked by reading
        // users/<me>/likes/<id> back.
        Map<String, Object> like = new HashMap<>();
        like.put("likes_on", new Timestamp(seconds, 0));
        like.put("likes_nm", name);
        like.put("likes_im", "");
        put("users/" + me + "/likes/" + id, like);
    }

    @Test
    public void showsWhoLikedMe() {
        String me = signUp("me@test.com", "secret1");
        like(me, "alice", "Alice", 1_700_000_000L);
        LikesActivity screen = launch(LikesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        String me = signUp("me@test.com", "secret1");
        // Seconds fall by one per user, so u0 is the newest. 35 likes exceed the first page of 30
        // that the next wait expects, which leaves 5 for the second page.
        for (int i = 0; i < 35; i++) like(me, "u" + i, "User " + i, 1_700_000_000L - i);
        LikesActivity screen = launch(LikesActivity.class, new Intent());
        RecyclerView list = find(screen, RecyclerView.class);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
        assertEquals("User 0", texts(screen).get(1));
        // Scrolling far past the end reaches the last row, and that must fetch the remaining 5.
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 35);
    }

    @Test
    public void removeOnARowDeletesTheLike() {
        String me = signUp("me@test.com", "secret1");
        like(me, "alice", "Alice", 1_700_000_000L);
        LikesActivity screen = launch(LikesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        find(screen, RecyclerView.class).getChildAt(0).findViewById(R.id.nametext).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is driven through its listener rather than through a rendered menu view.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_likes));
        // The wait is on the server document; once it is gone, the row must also be gone from the
        // list.
        waitFor(() -> !await(doc("users/" + me + "/likes/alice").get()).exists());
        assertFalse(texts(screen).contains("Alice"));
    }

    @Test
    public void aDeletedLikeStillInTheCacheStaysHiddenOnEveryLoad() {
        String me = signUp("me@test.com", "secret1");
        like(me, "alice", "Alice", 1_700_000_000L);
        LikesActivity screen = launch(LikesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("likes_cache_" + me, 0);
        // The cache entry appears some time after the row shows, so the test waits for it before
        // marking it deleted.
        waitForClock(() -> prefs.contains("like_alice"));
        prefs.edit().putStringSet("deleted_ids", Collections.singleton("alice")).commit();
        LikesCacheManager cache = new LikesCacheManager(screen, FirebaseFirestore.getInstance(), me);
        // This first load's result is discarded; the second must still be empty, so one load may
        // not use up the hiding.
        cache.loadAll();
        assertTrue(cache.loadAll().isEmpty());
    }

    @Test
    public void likesStillWaitingToBeCachedAreSavedWhenTheScreenClosesAtOnce() {
        String me = signUp("me@test.com", "secret1");
        like(me, "alice", "Alice", 1_700_000_000L);
        ActivityController<LikesActivity> screen = Robolectric.buildActivity(LikesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LikesActivity.class)).setup();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("likes_cache_" + me, 0);
        // Either state passes, because the write may already have landed; the point is to close
        // while it can still be queued.
        waitFor(() -> !screen.get().repository.cacheManager.pendingWrites.items.isEmpty() || prefs.contains("like_alice"));
        // Closing at once must still flush the queued write into prefs.
        screen.pause().stop().destroy();
        waitFor(() -> prefs.contains("like_alice"));
    }
}
