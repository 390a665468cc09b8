/*
 * Signs in a fresh user whose stored profile has a job title, opens the profile editor, and edits
 * the job title row through its dialog. It then checks both the screen and the users/{uid}
 * document: one case saves a new value, the other types only spaces and expects nothing to change.
 */
package com.chat.chinadating.Profile;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import testing.AppTest;

/** The own profile's editor (Me tab -> edit profile): a field edited in its dialog is stored on users/{uid}. */
public class ProfileEditActivityTest extends AppTest {
    /**
     * Set by openAndEditJobTitle, so each test reads back the document of the account it just
     * created.
     */
    private String uid;

    private ProfileEditActivity openAndEditJobTitle(String text) {
        uid = signUp("ann@example.com", "secret1");
        Map<String, Object> me = ProfileActivityTest.user(uid, "Ann");
        me.put("user_jobtitle", "Cook");
        put("users/" + uid, me);
        ProfileEditActivity edit = launch(ProfileEditActivity.class, new Intent());
        TextView jobTitle = edit.findViewById(R.id.text_view2);
        // Waits until the stored title is on screen, so the dialog is opened only after the
        // profile has loaded.
        waitFor(() -> "Cook".equals(jobTitle.getText().toString()));
        ((View) jobTitle.getParent()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return edit;
    }

    @Test
    public void editedJobTitleIsStored() {
        ProfileEditActivity edit = openAndEditJobTitle("Pilot");
        waitFor(() -> "Pilot".equals(get("users/" + uid).get("user_jobtitle")));
        assertEquals("Pilot", ((TextView) edit.findViewById(R.id.text_view2)).getText().toString());
        // The name is still the seeded one, so saving the title leaves the document's other fields
        // in place.
        assertEquals("Ann", get("users/" + uid).get("user_name"));
    }

    @Test
    public void emptyJobTitleChangesNothing() {
        // Three spaces count as empty input.
        ProfileEditActivity edit = openAndEditJobTitle("   ");
        // Runs pending work, so a save, had one started, would already show in the checks below.
        idle();
        assertEquals("Cook", ((TextView) edit.findViewById(R.id.text_view2)).getText().toString());
        assertEquals("Cook", get("users/" + uid).get("user_jobtitle"));
    }
}
