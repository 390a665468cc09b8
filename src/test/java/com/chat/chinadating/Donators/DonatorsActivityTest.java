/*
 * Tests the donators ranking screen. donor writes a donators entry with name, empty thumbnail and
 * amount under donate, plus the matching user document. Each test launches DonatorsActivity and
 * waits for the list: one checks the order and the rank and amount labels, the other that tapping
 * a row starts ProfileActivity for that donor.
 */
package com.chat.chinadating.Donators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chat.chinadating.Profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.profile.tasks.ProfileRepository;
import testing.AppTest;

/** Subscription screen -> Donators (SubscriptionClickListener 2): the donors ranked by amount; a row opens the donor's profile. */
public class DonatorsActivityTest extends AppTest {
    /** A donor as DonationTransaction stores one, and the donor's user document. */
    static void donor(String uid, String name, double amount) {
        Map<String, Object> donor = new HashMap<>();
        donor.put("user_name", name);
        donor.put("user_thumb", "");
        donor.put("donate", amount);
        put("donators/" + uid, donor);
        Map<String, Object> user = new HashMap<>();
        user.put("user_uid", uid);
        user.put("user_name", name);
        put("users/" + uid, user);
    }

    @Test
    public void showsDonorsRankedByAmount() {
        signUp("me@test.com", "secret1");
        donor("alice", "Alice", 25.0);
        // 1500 is above 25, so this donor must be listed first although it was written second.
        donor("bob", "Bob", 1500.0);
        DonatorsActivity screen = launch(DonatorsActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.indexOf("Bob") < shown.indexOf("Alice"));
        // #1 is the top rank label, and 25.0 is shown as 25$ with no decimals.
        assertTrue(shown.toString(), shown.contains("#1") && shown.contains("25$"));
    }

    @Test
    public void tappingADonorOpensTheProfile() {
        signUp("me@test.com", "secret1");
        donor("alice", "Alice", 25.0);
        // Clearing the ProfileRepository singleton means the row click cannot reuse an instance
        // left from an earlier test.
        ProfileRepository.instance = null;
        DonatorsActivity screen = launch(DonatorsActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
        find(screen, RecyclerView.class).getChildAt(0).performClick();
        // The profile starts only after the row click's asynchronous work, so the test waits until
        // an intent is queued before taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alice", next.getStringExtra("user_profile_uid"));
    }
}
