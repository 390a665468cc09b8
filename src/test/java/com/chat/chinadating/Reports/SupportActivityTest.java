/*
 * Seeds one support request as Settings stores it, opens the support list from the admin hub, and
 * checks that its text and category are shown. It then deletes the request from the row menu and
 * expects the document, the list item and the text to be gone.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class SupportActivityTest extends AdminTest {
    @Test
    public void listsTheRequestAndDeletesIt() {
        signUpAdmin();
        // as Settings' SupportActivity stores a request
        put("supports/s1", map("support_user", "u2", "support_name", "Lily", "support_date", Timestamp.now(),
                "support_info", "Account", "support_texts", "I cannot log in"));
        SupportActivity screen = launch(SupportActivity.class, fromHub(hub -> hub.binding.supportRow));
        waitFor(() -> texts(screen).contains("I cannot log in"));
        assertTrue(texts(screen).contains("Account"));

        ((app.listeners.SupportViewHolder) screen.binding.recyclerView.findViewHolderForAdapterPosition(0)).binding.c.performClick();
        // The row's c button opened a framework PopupMenu, reached through the shadow.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete_item));
        // Waits for both the store and the activity's items list.
        waitFor(() -> get("supports/s1") == null && screen.items.isEmpty());
        assertFalse(texts(screen).contains("I cannot log in"));
    }
}
