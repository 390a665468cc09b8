/*
 * Opens the report screen with the extras that a user report or a comment report carries. The test
 * ticks one reason checkbox by its position in binding.firstView and clicks the send button. The
 * stored document is then read from reports/user/reports/<user uid> or
 * reports/comment/reports/<comment uid>, and its reason and text fields are checked. With no
 * reason ticked, the screen stays open, shows a toast and writes nothing.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testing.AppTest;

public class ReportActivityTest extends AppTest {
    // As ProfileActivity's report menu item opens the screen
    private ReportActivity open() {
        signUp("ann@example.com", "secret1");
        // Extras for a user report: the type, plus the reported user's uid, thumbnail address and
        // name.
        return launch(ReportActivity.class, new Intent().putExtra("report_type", "report_user")
                .putExtra("user_uid", "bob").putExtra("user_thumb", "https://example.com/bob.jpg")
                .putExtra("user_name", "Bob"));
    }

    @Test
    public void reportingAUserIsStored() {
        ReportActivity report = open();
        ((CheckBox) ((LinearLayout) report.binding.firstView).getChildAt(0)).performClick();
        ((Button) report.binding.button).performClick();
        // Waits for the screen to finish before the toast and the stored report are read.
        waitFor(report::isFinishing);
        assertEquals("User reported", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = get("reports/user/reports/bob");
        // The checkbox at child 0 is stored as "Fake profile", and for a user report report_texts
        // carries the reported user's name.
        assertEquals("Fake profile", stored.get("report_info"));
        assertEquals("Bob", stored.get("report_texts"));
    }

    @Test
    public void reportingACommentIsStored() {
        signUp("ann@example.com", "secret1");
        // The extras app.listeners.PopupMenuItemClick puts (a comment row's report item)
        ReportActivity report = launch(ReportActivity.class, new Intent().putExtra("report_type", "report_comment")
                .putExtra("comment_uid", "c1").putExtra("comment_post", "p1").putExtra("comment_texts", "Rude words")
                .putExtra("comment_user", "bob").putExtra("comment_uname", "Bob")
                .putExtra("comment_uthumb", "https://example.com/bob.jpg"));
        ((CheckBox) ((LinearLayout) report.binding.firstView).getChildAt(2)).performClick();
        ((Button) report.binding.button).performClick();
        waitFor(report::isFinishing);
        // The comment's own uid, not its author's, keys the stored document.
        Map<String, Object> stored = get("reports/comment/reports/c1");
        assertEquals("Rude words", stored.get("report_texts"));
        // comment_texts is stored as report_texts, and comment_post is kept under its own key.
        assertEquals("p1", stored.get("comment_post"));
    }

    @Test
    public void reportWithoutReasonIsRefused() {
        ReportActivity report = open();
        ((Button) report.binding.button).performClick();
        // idle() drains the main looper so the toast from the refused click can be read.
        idle();
        assertEquals("Please select at least one reason", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // get returns null here, so no document was written for the reported user.
        assertTrue(get("reports/user/reports/bob") == null);
    }
}
