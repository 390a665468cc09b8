/*
 * Seeds a signed-in user document with four alert flags and opens the notification settings
 * screen. Toggling a switch must write the matching flag back to the user document and show a
 * toast. If system notifications are blocked, the switch must snap back, a dialog must show and
 * nothing must be written. A third test uses MappedKeyValueStore directly: it writes one key,
 * closes and reopens the same file, writes a second key, and reads both back through getAlerts.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chat.handlers.MappedKeyValueStore;

import viewbinding.ActivityCommentsBinding;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class NotificationActivityTest extends AppTest {
    /**
     * Creates the account and stores its user document with chat alerts "no" and match, like and
     * visit alerts "yes", so each test starts from known switch states. Returns the new uid.
     */
    private String seed() {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_name", "Ann");
        user.put("alert_match", "yes");
        user.put("alert_chats", "no");
        user.put("alert_likes", "yes");
        user.put("alert_visits", "yes");
        put("users/" + uid, user);
        return uid;
    }

    @Test
    public void switchingChatAlertsOnIsStored() {
        String uid = seed();
        NotificationActivity notification = launch(NotificationActivity.class, new Intent());
        // Waits for initialLoad to turn false before reading or clicking the switches, so the
        // checks see the state taken from the seeded document.
        waitFor(() -> !notification.initialLoad);
        SwitchCompat chats = (SwitchCompat) notification.binding.switchAlertChats;
        assertFalse(chats.isChecked());
        assertTrue(((SwitchCompat) notification.binding.switchAlertMatches).isChecked());
        chats.performClick();
        // Polls the stored document until alert_chats flips from the seeded "no" to "yes".
        waitForClock(() -> "yes".equals(get("users/" + uid).get("alert_chats")));
        assertEquals("Chat alerts turned on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchRevertsWhileNotificationsAreBlocked() {
        String uid = seed();
        // Turns notifications off at the system level through Robolectric's NotificationManager
        // shadow before the screen is launched.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        NotificationActivity notification = launch(NotificationActivity.class, new Intent());
        waitFor(() -> !notification.initialLoad);
        SwitchCompat chats = (SwitchCompat) notification.binding.switchAlertChats;
        chats.performClick();
        idle();
        // The click was undone: the switch is off again, the dialog is open and the stored flag
        // still reads "no".
        assertFalse(chats.isChecked());
        assertTrue(notification.dialog.isShowing());
        assertEquals("no", get("users/" + uid).get("alert_chats"));
    }

    @Test
    public void cachedAlertsAreReadBackAfterTheCacheFileIsReopened() throws Exception {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/notify_cache.bin";
        MappedKeyValueStore store = new MappedKeyValueStore(path, 1);
        store.put("ann:alert_match", "yes");
        store.close();
        // Reopening the same path must still see the entry written before close(); the later read
        // of alert_match checks exactly that.
        store = new MappedKeyValueStore(path, 1);
        store.put("ann:alert_chats", "no");
        // As the asserts show, keys are stored as "<user>:<flag>", and getAlerts returns the match
        // flag in first and the chats flag in second.
        ActivityCommentsBinding alerts = store.getAlerts("ann");
        store.close();
        assertEquals("yes", alerts.first);
        assertEquals("no", alerts.second);
    }
}
