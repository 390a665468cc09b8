/*
 * Covers the blocked users screen. blockAlice signs up, stores a user profile and an empty block
 * document under users/{me}/block, and both tests launch BlocksActivity and wait for the blocked
 * name. The second test picks the delete item in the row's popup menu and expects the block
 * document and the row to go.
 */
package com.chat.chinadating.Blocks;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Blocked users row (SettingsFragment.bindRow): whom I blocked (ProfileActivity stores an empty users/me/block/{uid}). */
public class BlocksActivityTest extends AppTest {
    private String blockAlice() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> alice = new HashMap<>();
        alice.put("user_uid", "alice");
        alice.put("user_name", "Alice");
        alice.put("user_thumb", "");
        put("users/alice", alice);
        // The block document is empty, so the name the screen shows can only come from the
        // users/alice profile stored above.
        put("users/" + me + "/block/alice", new HashMap<>());
        return me;
    }

    @Test
    public void showsWhomIBlocked() {
        blockAlice();
        BlocksActivity screen = launch(BlocksActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void unblockDeletesTheBlock() {
        String me = blockAlice();
        BlocksActivity screen = launch(BlocksActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        find(screen, RecyclerView.class).getChildAt(0).findViewById(R.id.second_text_2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not tapped but its listener is called through the Robolectric shadow, with
        // the delete_blocks item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_blocks));
        waitFor(() -> !await(doc("users/" + me + "/block/alice").get()).exists());
        assertFalse(texts(screen).contains("Alice"));
    }
}
