/*
 * Opens another user's profile through ProfileRepository.requestProfile, then launches the intent
 * it starts and prepares the menu. Tests cover visit recording, block, favourite, unmatch, report
 * and message, the hidden message action on one's own profile, and closing on a missing user.
 * seed() must run before open() because it sets me and writes the user documents.
 */
package com.chat.chinadating.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;

import com.chat.chinadating.Message.MessageActivity;
import com.chat.chinadating.R;
import com.chat.chinadating.Settings.ReportActivity;

import app.profile.tasks.ProfileRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Another user's profile, opened the way every list row opens it (ProfileRepository.requestProfile). */
public class ProfileActivityTest extends AppTest {
    /**
     * Uid of the account seed() signs up, Ann; it is used in the Firestore paths checked after
     * actions.
     */
    private String me;

    public static Map<String, Object> user(String uid, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("user_uid", uid);
        user.put("user_name", name);
        // A distinct thumb URL per uid, so the favourite test can tell whose thumb was stored.
        user.put("user_thumb", "https://example.com/" + uid + ".jpg");
        user.put("user_premium", "no");
        return user;
    }

    /**
     * Signs up Ann after any earlier signUp in the test, so Ann is the account that opens
     * profiles, and writes documents for her and for "bob".
     */
    private void seed() {
        me = signUp("ann@example.com", "secret1");
        put("users/" + me, user(me, "Ann"));
        put("users/bob", user("bob", "Bob"));
    }

    private ProfileActivity open(String uid) {
        // Null is passed as the second argument; the test only needs the started ProfileActivity
        // intent, which is awaited below.
        ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).requestProfile(uid, null);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = launch(ProfileActivity.class, next);
        // Calls onMenuOpened as the action bar would, so the tests can read item titles and
        // visibility from profile.menu after idle.
        profile.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, profile.menu);
        idle();
        return profile;
    }

    @Test
    public void showsTheFieldsAndRecordsTheVisit() {
        // Bob gets a real account here so the test can later sign in as him; seed() then makes Ann
        // the current user.
        String bob = signUp("bob@example.com", "secret1");
        seed();
        Map<String, Object> details = user(bob, "Bob");
        details.put("user_birthage", "31");
        details.put("user_city", "Shanghai");
        details.put("user_about", "Hiking and tea");
        details.put("user_jobtitle", "Engineer");
        put("users/" + bob, details);
        ProfileActivity profile = open(bob);
        assertTrue(texts(profile).containsAll(java.util.Arrays.asList("Bob", "31", "Shanghai", "Hiking and tea", "Engineer")));
        // Checks that the label "Company" is absent from the screen for this seeded user.
        assertFalse(texts(profile).contains("Company"));
        // The visit is written under the visited user, keyed by the visitor:
        // users/{bob}/visits/{ann}.
        waitFor(() -> await(doc("users/" + bob + "/visits/" + me).get()).exists());
        // Signs in as Bob so VisitorsActivity lists Bob's visitors, where Ann must appear.
        await(com.google.firebase.auth.FirebaseAuth.getInstance().signInWithEmailAndPassword("bob@example.com", "secret1"));
        com.chat.chinadating.Visitors.VisitorsActivity visitors =
                launch(com.chat.chinadating.Visitors.VisitorsActivity.class, new Intent());
        waitFor(() -> texts(visitors).contains("Ann"));
    }

    @Test
    public void blockStoresTheBlockAndOffersUnblock() {
        seed();
        ProfileActivity profile = open("bob");
        assertEquals("Block", profile.menu.findItem(R.id.profile_block_id).getTitle().toString());
        shadowOf(profile).clickMenuItem(R.id.profile_block_id);
        waitFor(() -> "User blocked".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(await(doc("users/" + me + "/block/bob").get()).exists());
        assertEquals("Unblock", profile.menu.findItem(R.id.profile_block_id).getTitle().toString());
    }

    @Test
    public void favouriteStoresNameAndThumb() {
        seed();
        ProfileActivity profile = open("bob");
        shadowOf(profile).clickMenuItem(R.id.profile_favorites_id);
        waitFor(() -> "Added to favorites".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> favour = get("users/" + me + "/favors/bob");
        assertEquals("Bob", favour.get("user_name"));
        assertEquals("https://example.com/bob.jpg", favour.get("user_thumb"));
        assertEquals("Remove from favorites", profile.menu.findItem(R.id.profile_favorites_id).getTitle().toString());
    }

    @Test
    public void unmatchRemovesTheMatchOnBothSides() {
        seed();
        Map<String, Object> match = new HashMap<>();
        match.put("user_name", "Bob");
        put("users/" + me + "/matches/bob", match);
        // The same map is stored in four places, a match and a love or like on each side, so
        // unmatch has both directions to remove.
        put("users/" + me + "/loves/bob", match);
        put("users/bob/matches/" + me, match);
        put("users/bob/likes/" + me, match);
        ProfileActivity profile = open("bob");
        // The unmatch item must be visible before the click and hidden after it.
        assertTrue(profile.menu.findItem(R.id.profile_dislike_id).isVisible());
        shadowOf(profile).clickMenuItem(R.id.profile_dislike_id);
        waitFor(() -> "Match removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(await(doc("users/" + me + "/matches/bob").get()).exists());
        assertFalse(await(doc("users/bob/matches/" + me).get()).exists());
        assertFalse(profile.menu.findItem(R.id.profile_dislike_id).isVisible());
    }

    @Test
    public void reportOpensTheReportScreenForThisUser() {
        seed();
        ProfileActivity profile = open("bob");
        shadowOf(profile).clickMenuItem(R.id.profile_report_id);
        Intent report = started(profile);
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("report_user", report.getStringExtra("report_type"));
        assertEquals("bob", report.getStringExtra("user_uid"));
        assertEquals("Bob", report.getStringExtra("user_name"));
    }

    @Test
    public void messageOpensTheChatWithThisUser() {
        seed();
        ProfileActivity profile = open("bob");
        profile.findViewById(R.id.actionLayout).performClick();
        Intent chat = started(profile);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", chat.getStringExtra("user_sender"));
        assertEquals("Bob", chat.getStringExtra("user_profile_name"));
    }

    @Test
    public void myOwnProfileOffersNoMessage() {
        seed();
        ProfileActivity profile = open(me);
        assertEquals(android.view.View.GONE, profile.findViewById(R.id.actionLayout).getVisibility());
    }

    @Test
    public void aMissingUserClosesTheScreen() {
        seed();
        // Launched directly with a uid that has no users document, skipping open(); the screen
        // must finish and show the error toast.
        ProfileActivity gone = launch(ProfileActivity.class, new Intent().putExtra("user_profile_uid", "nobody"));
        waitFor(gone::isFinishing);
        assertEquals("An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensForTheAccountSignedInAfterTheProfileCacheWasMade() {
        // Creates the repository before any account signs in; opening Bob's profile must still
        // work for the account seed() signs in later.
        ProfileRepository.getInstance(RuntimeEnvironment.getApplication());
        seed();
        assertTrue(texts(open("bob")).contains("Bob"));
    }
}
