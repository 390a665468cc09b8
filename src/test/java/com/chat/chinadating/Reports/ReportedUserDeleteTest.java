/*
 * Reports user u2, picks the ban action from the row menu, and confirms on ReportedUserDelete.
 * Afterwards the user document, a document in its likes subcollection and the report must all be
 * deleted, and the screen closes with a toast.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportedUserDeleteTest extends AdminTest {
    @Test
    public void deletesTheReportedUserAndTheirData() {
        signUpAdmin();
        // A subcollection entry, so the check covers data below the user document.
        put("users/u2/likes/u3", map("user_uid", "u3"));
        ReportedUsersActivity reported = reportedUsers();
        chooseForFirstUser(reported, R.id.action_admin_ban);
        Intent next = started(reported);
        assertEquals(ReportedUserDelete.class.getName(), next.getComponent().getClassName());

        ReportedUserDelete screen = launch(ReportedUserDelete.class, next);
        screen.binding.actionButton.performClick();
        // The screen closes once the deletion has finished.
        waitFor(screen::isFinishing);
        assertEquals("User deleted", ShadowToast.getTextOfLatestToast());
        assertNull(get("users/u2"));
        assertNull(get("users/u2/likes/u3"));
        assertNull(get("reports/user/reports/u2"));
    }
}
