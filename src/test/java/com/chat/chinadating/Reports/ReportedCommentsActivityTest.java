/*
 * Seeds a comment on post p1 and a report on it, opens Reported comments from the hub, and checks
 * that the comment text and the reason are listed. It then deletes the comment through the row's
 * menu listener, expecting both the comment and its report to be removed from the store.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupMenu;

import app.listeners.CommentMenuListener;
import app.listeners.ReportedCommentViewHolder;

import com.chat.chinadating.R;
import com.google.firebase.Timestamp;

import org.junit.Test;

public class ReportedCommentsActivityTest extends AdminTest {
    @Test
    public void listsTheReportAndDeletesTheComment() {
        signUpAdmin();
        put("posts/p1/comments/c1", map("comment_uid", "c1", "comment_user", "u2", "comment_texts", "You are ugly"));
        // The report is keyed by the comment id, and comment_post names the post the comment lives
        // under.
        put("reports/comment/reports/c1", map("report_texts", "You are ugly", "report_from", "u3", "report_user", "u2",
                "report_info", "Harassment", "report_date", Timestamp.now(), "user_name", "Lily", "user_thumb", "thumb",
                "comment_post", "p1"));
        ReportedCommentsActivity screen = launch(ReportedCommentsActivity.class, fromHub(hub -> hub.binding.reportedCommentsRow));
        waitFor(() -> texts(screen).contains("You are ugly"));
        assertTrue(texts(screen).contains("Harassment"));

        // the row's button opens an appcompat PopupMenu (not shadowed): its listener gets the "Delete comment" item
        ReportedCommentViewHolder row = (ReportedCommentViewHolder) screen.binding.recyclerView.findViewHolderForAdapterPosition(0);
        row.binding.button.performClick();
        PopupMenu menu = new PopupMenu(screen, row.binding.button);
        menu.inflate(R.menu.menu_comments_report);
        // A CommentMenuListener bound to the same row receives the delete item of a menu inflated
        // from the same resource.
        new CommentMenuListener(row).onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        waitFor(() -> get("posts/p1/comments/c1") == null);
        // The report is removed as well as the comment.
        waitFor(() -> get("reports/comment/reports/c1") == null);
    }
}
