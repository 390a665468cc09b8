/*
 * Covers the settings screen: a row that opens the application settings, sign-out through a
 * confirm dialog, and the gender and location filters. Filter values are chosen from the latest
 * AlertDialog's list, and the saved show_gender and show_location are checked on the user
 * document. Their effect is then checked on the main screen's ViewPager pages, found by the
 * "android:switcher:<pager id>:<position>" tag that a FragmentPagerAdapter gives its fragments.
 * The last test keeps one MainActivity alive through stop and restart while the filter changes,
 * and expects its grid to reload to the single matching user.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.matches.tasks.UsersAdapter;
import app.users.UsersFragment;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.Users.UsersClass;

import com.chat.chinadating.R;
import com.chat.chinadating.Start.StartActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.chat.chinadating.Main.MainActivityTest.user;

import testing.AppTest;

public class SettingsActivityTest extends AppTest {
    @Test
    public void rowOpensAppSettingsAndSignOutGoesToStart() {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_status", "online");
        // The document holds a status and a push token, so sign-out can be seen to change both.
        user.put("user_token", "tok");
        put("users/" + uid, user);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_app_row).performClick();
        assertEquals(ApplicationSettingsActivity.class.getName(), started(settings).getComponent().getClassName());

        settings.findViewById(R.id.settings_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out counts as done once no user is signed in; only then are the next screen and the
        // stored fields checked.
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertEquals(StartActivity.class.getName(), started(settings).getComponent().getClassName());
        // Signing out stores "offline" and removes user_token, so get yields no value for that
        // key.
        assertEquals("offline", get("users/" + uid).get("user_status"));
        assertNull(get("users/" + uid).get("user_token"));
    }

    /**
     * Clicks each list row whose adapter item equals choice, passing the row's position as both
     * position and id. If no item matches, nothing is clicked. The looper is drained afterwards so
     * the click's handler has run.
     */
    private static void pick(String choice) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        idle();
    }

    /**
     * Overload of put that builds a user document through MainActivityTest.user and sets the given
     * city as both user_city and user_state.
     */
    private static void put(String uid, String name, String gender, String city) {
        Map<String, Object> other = user(uid, name, gender);
        other.put("user_city", city);
        other.put("user_state", city);
        put("users/" + uid, other);
    }

    /** Settings -> gender "Woman", location "Beijing", saved on my user document. */
    private static SettingsActivity showWomenOfBeijing(String me) {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        // Waits until "Anywhere" appears among the screen's texts before any row is clicked.
        waitFor(() -> texts(settings).contains("Anywhere"));
        settings.findViewById(R.id.settings_gender_row).performClick();
        pick("Woman");
        settings.findViewById(R.id.settings_location_row).performClick();
        pick("Beijing");
        // Polls until both choices are stored on the user document; callers rely on this before
        // they open the main screen.
        waitFor(() -> "Beijing".equals(get("users/" + me).get("show_location")) && "Woman".equals(get("users/" + me).get("show_gender")));
        return settings;
    }

    @Test
    public void womenOfMyCityAreAllTheGridAndTheCardsShow() {
        String me = signUp("bo@example.com", "secret1");
        put(me, "Bo", "Male", "Beijing");
        // Of the four other users, only two are female and in Beijing; a Beijing man and a
        // Shanghai woman each fail one filter.
        put("lily", "Lily", "Female", "Beijing");
        put("ann", "Ann", "Female", "Beijing");
        put("mei", "Mei", "Female", "Shanghai");
        put("tom", "Tom", "Male", "Beijing");
        SettingsActivity settings = showWomenOfBeijing(me);
        assertTrue(texts(settings).containsAll(List.of("Woman", "Beijing")));

        MainActivity main = launch(MainActivity.class, new Intent());
        ViewPager pager = (ViewPager) main.binding.c;
        // Position 0 of the pager is the grid page, looked up by its FragmentPagerAdapter tag;
        // binding.c is cast to a ViewPager.
        Fragment grid = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        waitFor(() -> texts(grid.getView()).containsAll(List.of("Lily", "Ann")));
        // Once the matching users have shown, the two non-matching ones must be absent from the
        // same grid.
        assertFalse(texts(grid.getView()).contains("Mei") || texts(grid.getView()).contains("Tom"));
        ((com.google.android.material.tabs.TabLayout) main.binding.d).getTabAt(1).select();
        // After tab 1 of binding.d is selected, the page at position 1 is fetched, and its
        // RecyclerView holds the cards.
        Fragment swipe = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        RecyclerView cards = find(swipe.getView(), RecyclerView.class);
        // Two cards for the two matching users. The loop then checks each card's gender and city
        // rather than its name.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        for (Object card : ((UsersAdapter) cards.getAdapter()).items) {
            UsersClass shown = (UsersClass) card;
            assertTrue(shown.getUser_gender().equals("Female") && shown.getUser_city().equals("Beijing"));
        }
    }

    /** The grid open on everyone -> Settings: women of my city -> back to that same main screen: the first page alone. */
    @Test
    public void theOpenGridReloadsFromItsFirstPageAlone() {
        String me = signUp("wei@example.com", "secret1");
        put(me, "Wei", "Male", "Beijing");
        // Starts this user with show_gender "Any" and show_location "Anywhere", so the grid first
        // lists all three other users.
        await(doc("users/" + me).update("show_gender", "Any", "show_location", "Anywhere"));
        put("xiaoyu", "Xiaoyu", "Female", "Beijing");
        put("jing", "Jing", "Female", "Shanghai");
        put("bo", "Bo", "Male", "Beijing");
        // Built with a controller rather than launch, so this same activity can be stopped and
        // restarted around the settings change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().binding.c;
        UsersFragment grid = (UsersFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0");
        ((com.google.android.material.tabs.TabLayout) controller.get().binding.d).getTabAt(0).select();
        // Three items, one per other user, under the widest filters.
        waitFor(() -> grid.adapter != null && grid.adapter.items.size() == 3);
        // Pausing and stopping the activity leaves its fragments and the grid's adapter in place
        // while Settings runs.
        controller.pause().stop();

        showWomenOfBeijing(me);
        // restart() then resume() brings the same activity back, and that is when the grid is
        // expected to pick up the new filters.
        controller.restart().resume();
        // Waits past the old three-item list and any empty state. Exactly one item must then
        // remain, the Beijing woman, so the old items were replaced rather than kept alongside the
        // new ones.
        waitFor(() -> grid.adapter.items.size() != 3 && !grid.adapter.items.isEmpty());
        assertEquals(1, grid.adapter.items.size());
        assertEquals("Xiaoyu", ((UsersClass) grid.adapter.items.get(0)).getUser_name());
    }
}
