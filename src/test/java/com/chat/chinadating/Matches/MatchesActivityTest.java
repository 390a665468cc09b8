/*
 * Tests MatchesActivity against matches seeded by match(), which writes users/{me}/matches/{id}
 * with a time, name and empty image. The tests cover the initial list, a newer match added after
 * launch and picked up by pull to refresh, and deletion through a row's popup menu. Deletion is
 * checked both in Firestore and on screen.
 */
package com.chat.chinadating.Matches;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.screens.CircleViewHolder;

import com.chat.chinadating.R;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Matches row, the swipe cards' match dialog (ClickHandler) or a match notification: my matches. Pull to refresh stands for the eight list screens. */
public class MatchesActivityTest extends AppTest {
    /** A match as ChatsComparator writes it into each side's matches. */
    static void match(String me, String id, String name, long seconds) {
        Map<String, Object> match = new HashMap<>();
        // The seconds argument is the match time, and the list order follows it, as the refresh
        // test shows.
        match.put("match_on", new Timestamp(seconds, 0));
        match.put("match_nm", name);
        match.put("match_im", "");
        put("users/" + me + "/matches/" + id, match);
    }

    @Test
    public void showsMyMatches() {
        String me = signUp("me@test.com", "secret1");
        match(me, "alice", "Alice", 1_700_000_000L);
        MatchesActivity screen = launch(MatchesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void pullToRefreshShowsANewMatchOnTop() throws Exception {
        String me = signUp("me@test.com", "secret1");
        match(me, "alice", "Alice", 1_700_000_000L);
        MatchesActivity screen = launch(MatchesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        // Bob's match is 100 seconds newer than Alice's (1_700_000_100 against 1_700_000_000) and
        // is written only after the first load, so only a refresh can show it.
        match(me, "bob", "Bob", 1_700_000_100L);
        pullToRefresh(screen);
        // Both texts must be present and Bob's must come first in the screen's text order, which
        // means newest on top.
        waitFor(() -> texts(screen).indexOf("Bob") >= 0 && texts(screen).indexOf("Bob") < texts(screen).indexOf("Alice"));
    }

    @Test
    public void moreRemoveDeletesTheMatchAndItsRow() {
        String me = signUp("me@test.com", "secret1");
        match(me, "alice", "Alice", 1_700_000_000L);
        MatchesActivity screen = launch(MatchesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        RecyclerView list = (RecyclerView) screen.binding.recyclerView;
        ((CircleViewHolder) list.findViewHolderForAdapterPosition(0)).binding.actionView.performClick();
        // Picks up the popup that the row's action view just opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the delete item instead of clicking a menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_circles));
        // Waits on the activity's own item list, then checks that the Firestore document and the
        // visible row are both gone.
        waitFor(() -> screen.items.isEmpty());
        assertFalse(await(doc("users/" + me + "/matches/alice").get()).exists());
        assertFalse(texts(screen).contains("Alice"));
    }
}
