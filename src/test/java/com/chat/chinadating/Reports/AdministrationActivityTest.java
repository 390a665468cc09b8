/*
 * Checks the admin entry in Application settings and the hub behind it. An admin sees the entry,
 * opens the hub and reaches each of its five report and search screens. A user whose power is USER
 * does not see the entry, and the hub and each of those screens close when launched directly.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Settings.ApplicationSettingsActivity;

import org.junit.Test;

public class AdministrationActivityTest extends AdminTest {
    @Test
    public void adminOpensTheHubFromSettingsAndEachReportList() {
        signUpAdmin();
        ApplicationSettingsActivity settings = launch(ApplicationSettingsActivity.class, new Intent());
        assertTrue(texts(settings).contains("Administration"));
        // The permissionStatus row is the Administration entry that starts the hub.
        settings.binding.permissionStatus.performClick();
        Intent next = started(settings);
        assertEquals(AdministrationActivity.class.getName(), next.getComponent().getClassName());

        AdministrationActivity hub = launch(AdministrationActivity.class, next);
        View[] rows = {hub.binding.reportedUsersRow, hub.binding.reportedPostsRow, hub.binding.reportedCommentsRow,
                hub.binding.supportRow, hub.binding.userSearchRow};
        // Parallel to rows: clicking rows[i] must start screens[i].
        Class<?>[] screens = {ReportedUsersActivity.class, ReportedPostsActivity.class, ReportedCommentsActivity.class,
                SupportActivity.class, UserSearchActivity.class};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            // Checked right after each click, so the Intent read is the one that click started.
            assertEquals(screens[i].getName(), started(hub).getComponent().getClassName());
        }
    }

    @Test
    public void nonAdminIsRefused() {
        signUpUser("user@example.com", "Plain", "USER");
        ApplicationSettingsActivity settings = launch(ApplicationSettingsActivity.class, new Intent());
        // The entry is hidden for a non-admin.
        assertFalse(texts(settings).contains("Administration"));
        AdministrationActivity hub = launch(AdministrationActivity.class, new Intent());
        assertTrue(hub.isFinishing());
        Class<?>[] screens = {ReportedUsersActivity.class, ReportedPostsActivity.class, ReportedCommentsActivity.class,
                SupportActivity.class, UserSearchActivity.class};
        for (Class<?> screen : screens) {
            // The simple name labels a failing screen; each is launched without extras and must
            // close itself.
            assertTrue(screen.getSimpleName(), launch((Class<? extends android.app.Activity>) screen, new Intent()).isFinishing());
        }
    }
}
