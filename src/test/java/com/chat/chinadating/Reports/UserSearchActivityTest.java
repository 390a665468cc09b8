/*
 * Opens user search from the admin hub. A search for a seeded user's name with one option chosen
 * shows that user's e-mail and an ID line, and a search with no term shows a toast.
 */
package com.chat.chinadating.Reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UserSearchActivityTest extends AdminTest {
    @Test
    public void findsAUserByName() {
        signUpAdmin();
        put("users/u2", map("user_uid", "u2", "user_name", "Lily", "user_email", "lily@example.com"));
        UserSearchActivity screen = launch(UserSearchActivity.class, fromHub(hub -> hub.binding.userSearchRow));
        ((EditText) screen.binding.searchInput).setText("Lily");
        ((RadioGroup) screen.binding.group).check(R.id.view_0336);
        // The term and the option view_0336 are set before the search starts.
        screen.binding.button.performClick();
        waitFor(() -> texts(screen).contains("lily@example.com"));
        // The result row shows the user id after "ID: ".
        assertTrue(texts(screen).contains("ID: u2"));
    }

    @Test
    public void emptySearchTermIsRefused() {
        signUpAdmin();
        UserSearchActivity screen = launch(UserSearchActivity.class, fromHub(hub -> hub.binding.userSearchRow));
        // Searching with the input left empty.
        screen.binding.button.performClick();
        assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());
    }
}
