/*
 * Seeds post p1 and a report on it, opens Reported posts from the hub, and checks that the text
 * and reason are listed. It then picks the row menu's menu_report_item, after which the post, its
 * report and the row must all be gone.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

public class ReportedPostsActivityTest extends AdminTest {
    @Test
    public void listsTheReportAndDeletesThePost() {
        signUpAdmin();
        put("posts/p1", map("post_uid", "p1", "post_user", "u2", "post_texts", "Buy cheap watches"));
        // The report document is keyed by the post id.
        put("reports/post/reports/p1", map("report_texts", "Buy cheap watches", "report_image", "image", "report_from", "u3",
                "report_user", "u2", "report_info", "Spam", "report_date", Timestamp.now(), "user_name", "Lily", "user_thumb", "thumb"));
        ReportedPostsActivity screen = launch(ReportedPostsActivity.class, fromHub(hub -> hub.binding.reportedPostsRow));
        waitFor(() -> texts(screen).contains("Buy cheap watches"));
        assertTrue(texts(screen).contains("Spam"));

        ((app.listeners.PostViewHolder) screen.binding.recyclerView.findViewHolderForAdapterPosition(0)).binding.openButton.performClick();
        // The row's open button showed a framework PopupMenu, which the shadow tracks; its click
        // listener is called directly with the item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_report_item));
        // Both documents must be deleted before the list is checked.
        waitFor(() -> get("posts/p1") == null && get("reports/post/reports/p1") == null);
        assertFalse(texts(screen).contains("Buy cheap watches"));
    }
}
