/*
 * Stores a user with three cover photos and asks ProfileRepository for that profile. The test
 * launches the ProfileActivity intent this starts, taps the second photo and launches the
 * SliderActivity intent that produces. The slider's pager must hold three pages, open on page 1
 * and show three dots. Launched with an empty intent, the slider finishes at once.
 */
package com.chat.chinadating.Slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.java.DotsIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.profile.tasks.ProfileRepository;
import testing.AppTest;

import static org.robolectric.Shadows.shadowOf;

public class SliderActivityTest extends AppTest {
    /** Profile of a user with three covers -> tap the second photo: SliderActivity pages the covers, one dot each. */
    @Test
    public void profilePhotoOpensSliderWithDots() {
        signUp("me@example.com", "secret1");
        Map<String, Object> bob = new HashMap<>();
        bob.put("user_uid", "bob");
        bob.put("user_name", "Bob");
        bob.put("user_cover", "https://example.com/c0.jpg");
        bob.put("user_cover1", "https://example.com/c1.jpg");
        bob.put("user_cover2", "https://example.com/c2.jpg");
        put("users/bob", bob);
        // Clearing the singleton makes getInstance build a fresh repository for this application
        // instead of reusing one left by an earlier test.
        ProfileRepository.instance = null;
        ProfileRepository.getInstance(RuntimeEnvironment.getApplication()).requestProfile("bob", null);
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity below then
        // takes it to launch the profile.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ProfileActivity profile = launch(ProfileActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Three hierarchies, one per cover field, before any photo is tapped.
        waitFor(() -> profile.hierarchies.size() == 3);
        profile.slider.images[1].performClick();
        Intent next = started(profile);
        assertEquals(SliderActivity.class.getName(), next.getComponent().getClassName());
        SliderActivity slider = launch(SliderActivity.class, next);
        ViewPager pager = (ViewPager) slider.binding.pager;
        assertEquals(3, pager.getAdapter().getCount());
        // Tapping images[1] opens the slider on index 1, the second cover.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, ((DotsIndicator) slider.binding.indicator).dots.size());
    }

    /** Opened without covers the screen closes at once. */
    @Test
    public void withoutCoversItCloses() {
        // An empty intent carries no covers, and the activity is already finishing right after
        // launch.
        assertTrue(launch(SliderActivity.class, new Intent()).isFinishing());
    }
}
