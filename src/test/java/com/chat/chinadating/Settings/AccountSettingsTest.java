/*
 * Opens account settings for a fresh user with a seeded name, language and city, then renames the
 * user through the first row's dialog. Saving a new name updates users/{uid} and the screen, and a
 * name of only spaces changes neither. A last test checks that the sixth row starts the location
 * screen.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class AccountSettingsTest extends AppTest {
    /**
     * Set by rename, so the tests read back the document of the account it created.
     */
    private String uid;

    // As the me tab's account row opens the screen; the user renames himself in the user-name row's dialog
    private AccountSettings rename(String name) {
        uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_name", "Ann");
        user.put("user_language", "English");
        user.put("user_city", "Lyon");
        put("users/" + uid, user);
        AccountSettings settings = launch(AccountSettings.class, new Intent());
        // Waits for the profile to load before opening the dialog.
        waitFor(() -> texts(settings).contains("Ann"));
        assertTrue(texts(settings).contains("Lyon"));
        settings.binding.firstSettingsItem.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by type under its decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settings;
    }

    @Test
    public void showsProfileAndRenames() {
        AccountSettings settings = rename("Annie");
        // Waits for the store, after which the screen shows the new name too.
        waitFor(() -> "Annie".equals(get("users/" + uid).get("user_name")));
        assertTrue(texts(settings).contains("Annie"));
    }

    @Test
    public void emptyNameIsNotSaved() {
        // A name of spaces only counts as empty.
        AccountSettings settings = rename("   ");
        // Runs pending work, so a save, had one started, would show in the checks below.
        idle();
        // secondLabel keeps the old name.
        assertEquals("Ann", settings.binding.secondLabel.getText().toString());
        assertEquals("Ann", get("users/" + uid).get("user_name"));
    }

    @Test
    public void theLocationRowOpensTheLocationScreen() {
        // No users document is seeded, yet the row still starts the location screen.
        signUp("ann@example.com", "secret1");
        AccountSettings settings = launch(AccountSettings.class, new Intent());
        settings.binding.sixthSettingsItem.performClick();
        assertEquals(com.chat.chinadating.Start.LocationActivity.class.getName(), started(settings).getComponent().getClassName());
    }
}
