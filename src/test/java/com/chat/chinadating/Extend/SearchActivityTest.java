/*
 * Tests the user search screen. open signs in a user with a stored profile, calls online and
 * launches SearchActivity. search types the text, optionally checks the by-name radio button,
 * presses the search button and idles. One test checks that four matching users give three rows
 * and that a row opens the right profile. The other checks the refusals for blank text, for no
 * field chosen and for the daily limit kept in the screen's prefs.
 */
package com.chat.chinadating.Extend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Profile.ProfileActivityTest;
import com.chat.chinadating.R;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import testing.AppTest;

/** Me tab -> Search: users found by the chosen field (at most three), a row opens that user's profile. */
public class SearchActivityTest extends AppTest {
    private SearchActivity open() {
        String me = signUp("ann@example.com", "secret1");
        put("users/" + me, ProfileActivityTest.user(me, "Ann"));
        online();
        return launch(SearchActivity.class, new Intent());
    }

    private void search(SearchActivity search, String text, boolean byName) {
        ((EditText) search.findViewById(R.id.input)).setText(text);
        // With byName false the radio group keeps its current choice, so the second test clears it
        // first to reach the no-field case.
        if (byName) ((RadioButton) search.findViewById(R.id.view_0344)).setChecked(true);
        search.findViewById(R.id.button_3).performClick();
        idle();
    }

    @Test
    public void nameSearchShowsAtMostThreeAndARowOpensTheProfile() {
        // Four users share the searched name, one more than the cap of three, and a fifth with
        // another name must not match.
        for (String uid : new String[] {"u1", "u2", "u3", "u4"}) put("users/" + uid, ProfileActivityTest.user(uid, "Lin"));
        put("users/bob", ProfileActivityTest.user("bob", "Bob"));
        SearchActivity search = open();
        search(search, "Lin", true);
        RecyclerView list = search.findViewById(R.id.recycler_view_5);
        // Exactly three rows, so the fourth match is left out.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A result row shows the name as its only text.
        assertEquals(Collections.singletonList("Lin"), texts(list.getChildAt(0)));

        list.getChildAt(0).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The intent must carry the uid of userList's first entry, the user bound to the clicked
        // first row.
        assertEquals(search.userList.get(0).getUser_uid(), profile.getStringExtra("user_profile_uid"));
    }

    @Test
    public void emptyTextNoFieldAndTheDailyLimitAreRefused() {
        put("users/u1", ProfileActivityTest.user("u1", "Lin"));
        SearchActivity search = open();
        // Two spaces must count as empty text and be refused before any search runs.
        search(search, "  ", true);
        assertEquals("Please enter something to search for", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) search.findViewById(R.id.radio_group)).clearCheck();
        search(search, "Lin", false);
        assertEquals("Please choose what to search by", ShadowToast.getTextOfLatestToast());

        // Today's date with count 5 puts the user at the limit, so the next search is refused and
        // userList stays empty.
        search.prefs.edit().putString("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                .putInt("count", 5).commit();
        search(search, "Lin", true);
        assertEquals("You have reached today's search limit", ShadowToast.getTextOfLatestToast());
        assertEquals(0, search.userList.size());
    }
}
