package com.chat.chinadating.Delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class BulkDeleteActivityTest extends AppTest {
    // As AccountSettings (SettingsClickListener 6) and DeleteActivity's link open the screen
    private BulkDeleteActivity open() {
        // One row each in likes, visits and matches, so the tests can tell which categories were
        // deleted and which were kept.
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("user_name", "Bob");
        put("users/" + uid + "/likes/bob", row);
        put("users/" + uid + "/visits/bob", row);
        put("users/" + uid + "/matches/bob", row);
        return launch(BulkDeleteActivity.class, new Intent());
    }

    @Test
    public void deletesTheChosenCategoryOnly() {
        BulkDeleteActivity bulk = open();
        // A category's row asks for confirmation, and the positive button deletes that category
        // alone.
        bulk.binding.likesRow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A category's status text starts with ✓ once it is done.
        waitFor(() -> bulk.binding.statusLikes.getText().toString().startsWith("✓"));
        assertNull(get("users/" + bulk.userId + "/likes/bob"));
        assertNotNull(get("users/" + bulk.userId + "/visits/bob"));
    }

    @Test
    public void deletesTheSelectedCategoriesAndFinishes() {
        online();
        BulkDeleteActivity bulk = open();
        bulk.binding.deleteButton.performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choose.getListView();
        // Ticks items 2 and 3. The asserts show these are likes and visits, while matches is kept.
        for (int i : new int[] {2, 3}) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the choice dialog close and the confirmation dialog appear before it is fetched.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for inProgress to turn false as well, so the preferences flag below has already
        // been written.
        waitFor(() -> !bulk.inProgress && bulk.binding.statusVisits.getText().toString().startsWith("✓"));
        assertEquals("✓ Deleted successfully", bulk.binding.statusLikes.getText().toString());
        assertEquals("✓ Deleted successfully", bulk.binding.statusVisits.getText().toString());
        // The default is true, so a missing flag fails too; the flag must be written as false.
        assertFalse(bulk.getSharedPreferences("bulk_deletion", 0).getBoolean("bulk_deletion_in_progress", true));
        assertNull(get("users/" + bulk.userId + "/likes/bob"));
        assertNull(get("users/" + bulk.userId + "/visits/bob"));
        assertNotNull(get("users/" + bulk.userId + "/matches/bob"));
    }

    @Test
    public void deleteAllWaitsForTheTypedConfirmation() {
        BulkDeleteActivity bulk = open();
        bulk.binding.cancelButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        // The check is case-sensitive: only DELETE enables the button.
        input.setText("delete");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("DELETE");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}
