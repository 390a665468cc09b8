/*
 * Exercises MainActivity for a signed-in user who has a users document built by user(). One test
 * walks all five tabs in turn and checks which fragment class each page shows. The other seeds two
 * candidate users, opens tab 1, taps the first swipe card and checks that the started intent
 * targets ProfileActivity for the expected uid. Fragments are looked up by the tag that
 * FragmentPagerAdapter gives each page, "android:switcher:" + pager id + ":" + position, so each
 * lookup needs the page to have been created by a prior select and idle.
 */
package com.chat.chinadating.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.ChatListFragment;
import app.matches.tasks.ChatController;
import app.posts.PostsFragment;
import app.profile.tasks.SettingsFragment;
import app.users.UsersFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class MainActivityTest extends AppTest {
    /** A users/{uid} document as the registration's last step writes it (PostsClickHandler 4). */
    public static Map<String, Object> user(String uid, String name, String gender) {
        Map<String, Object> user = new HashMap<>();
        user.put("user_uid", uid);
        user.put("user_name", name);
        user.put("user_gender", gender);
        // The looked-for gender is the opposite one: "Male" gives "Woman", and any other value,
        // "Female" here, gives "Man".
        user.put("user_looking", "Male".equals(gender) ? "Woman" : "Man");
        user.put("user_birthage", "25");
        user.put("user_birthday", "1-1-2000");
        user.put("user_thumb", "thumb");
        user.put("user_image", "image");
        user.put("user_cover", "cover");
        user.put("user_status", "online");
        user.put("user_city", "Beijing");
        user.put("user_state", "Beijing");
        user.put("user_country", "China");
        user.put("user_online", new com.google.firebase.Timestamp(1700000000L, 0));
        user.put("user_joined", new com.google.firebase.Timestamp(1690000000L, 0));
        user.put("show_location", "Anywhere");
        user.put("show_profile", "yes");
        return user;
    }

    @Test
    public void signedInUserSeesFiveTabsInOrder() {
        String uid = signUp("ann@example.com", "secret1");
        put("users/" + uid, user(uid, "Ann", "Female"));
        MainActivity main = launch(MainActivity.class, new Intent());
        TabLayout tabs = (TabLayout) main.binding.d;
        ViewPager pager = (ViewPager) main.binding.c;
        assertEquals(5, tabs.getTabCount());
        // The pager opens on position 2, which the order array below maps to PostsFragment, not on
        // the first tab.
        assertEquals(2, pager.getCurrentItem());
        // Expected fragment class for each tab index, 0 to 4; reordering the tabs means reordering
        // this array.
        Class<?>[] order = {UsersFragment.class, ChatController.class, PostsFragment.class, ChatListFragment.class, SettingsFragment.class};
        for (int i = 0; i < 5; i++) {
            tabs.getTabAt(i).select();
            // Lets the selection settle so the page's fragment is attached and resumed before it
            // is looked up by tag.
            idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertEquals(order[i], shown.getClass());
            // Checks that the page is resumed and its view actually shown, not only that the
            // fragment exists.
            assertTrue(shown.isResumed() && shown.getView().isShown());
        }
    }

    @Test
    public void tappingTheTopSwipeCardOpensItsProfile() {
        String uid = signUp("bo@example.com", "secret1");
        put("users/" + uid, user(uid, "Bo", "Male"));
        Map<String, Object> lily = user("lily", "Lily", "Female");
        // Lily's user_online (1800000000) is later than the 1700000000 that user() gives Mei, and
        // the test expects Lily's card at adapter position 0.
        lily.put("user_online", new com.google.firebase.Timestamp(1800000000L, 0));
        put("users/lily", lily);
        put("users/mei", user("mei", "Mei", "Female"));
        MainActivity main = launch(MainActivity.class, new Intent());
        ((TabLayout) main.binding.d).getTabAt(1).select();
        ViewPager pager = (ViewPager) main.binding.c;
        Fragment swipe = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        RecyclerView cards = find(swipe.getView(), RecyclerView.class);
        // Waits until the adapter exists, has rows and has bound the view holder at position 0,
        // because the click below needs a real item view.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0
                && cards.findViewHolderForAdapterPosition(0) != null);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // One-element array so the lambda can keep the found intent; getNextStartedActivity
        // removes each intent it returns, so a later poll would not see it again.
        Intent[] profile = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) profile[0] = next;
            return profile[0] != null;
        });
        assertEquals(com.chat.chinadating.Profile.ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals("lily", profile[0].getStringExtra("user_profile_uid"));
    }
}
