package com.chat.chinadating.Reports;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.google.firebase.Timestamp;

import app.listeners.AdminCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import testing.AppTest;

/** Base of the admin screens' tests: the admin gate's cache starts empty; signUpAdmin() signs in a user whose
 *  users/{uid}.user_power is "ADMIN" (the app's definition of an admin, AdminCache). */
public abstract class AdminTest extends AppTest {
    /**
     * Admin state is held in statics and in the admin_cache preferences. Both are wiped before
     * each test so no earlier test's answer carries over.
     */
    @Before
    public void freshAdminCache() {
        AdminCache.isAdmin = false;
        AdminCache.uid = null;
        AdminCache.loading.set(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("admin_cache", 0).edit().clear().commit();
    }

    public static String signUpUser(String email, String name, String power) {
        // Every account made here has the password "secret123".
        String uid = signUp(email, "secret123");
        put("users/" + uid, map("user_uid", uid, "user_email", email, "user_name", name, "user_power", power));
        return uid;
    }

    public static String signUpAdmin() {
        return signUpUser("admin@example.com", "Admin", "ADMIN");
    }

    /**
     * Arguments alternate key then value, and keys must be Strings. An odd count fails on the last
     * index.
     */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    /** A report on user u2 (Lily) as ReportActivity stores it, then the admin opens Reported users. */
    public static ReportedUsersActivity reportedUsers() {
        // u2's user document must exist for the reported row to show "Lily".
        put("users/u2", map("user_uid", "u2", "user_name", "Lily", "user_email", "lily@example.com"));
        // The report's id is the reported user's uid, under reports/user/reports.
        put("reports/user/reports/u2", map("report_texts", "Lily", "report_image", "thumb", "report_from", "u3",
                "report_user", "u2", "report_info", "Fake profile", "report_date", Timestamp.now()));
        ReportedUsersActivity screen = launch(ReportedUsersActivity.class, fromHub(hub -> hub.binding.reportedUsersRow));
        waitFor(() -> texts(screen).contains("Lily"));
        return screen;
    }

    /** Taps the first row's menu button of Reported users and chooses an item of the admin menu. */
    public static void chooseForFirstUser(ReportedUsersActivity screen, int itemId) {
        ((app.listeners.UserViewHolder) screen.binding.recyclerView.findViewHolderForAdapterPosition(0)).binding.button.performClick();
        // The row's button opened a framework PopupMenu, so its shadow is fetched and its listener
        // is called with the chosen item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** Opens the Administration hub (reached from Application settings, see AdministrationActivityTest; it asks the
     *  admin gate, whose answer the other admin screens read), taps one of its rows and returns the Intent it starts. */
    public static Intent fromHub(Function<AdministrationActivity, View> row) {
        // The hub is launched fresh each call, so the admin gate is asked again.
        AdministrationActivity hub = launch(AdministrationActivity.class, new Intent());
        row.apply(hub).performClick();
        return started(hub);
    }
}
