/*
 * Marking a user report as checked removes it from the list and deletes reports/user/reports/u2.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chat.chinadating.R;

import org.junit.Test;

public class ReportedUsersActivityTest extends AdminTest {
    @Test
    public void listsTheReportAndMarksItChecked() {
        signUpAdmin();
        ReportedUsersActivity screen = reportedUsers();
        assertTrue(texts(screen).contains("Fake profile"));
        chooseForFirstUser(screen, R.id.action_mark_checked);
        // The report must leave the activity's items list, not just the screen.
        waitFor(() -> screen.items.isEmpty());
        assertFalse(texts(screen).contains("Fake profile"));
        assertNull(get("reports/user/reports/u2"));
    }
}
