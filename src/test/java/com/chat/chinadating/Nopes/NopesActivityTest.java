package com.chat.chinadating.Nopes;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Nopes row (SettingsFragment.bindRow): the users I swiped away; names come from their user documents. */
public class NopesActivityTest extends AppTest {
    /** A nope as the swipe cards' BatchWriter stores it, and the noped user's document. */
    private String nopeAlice() {
        // Returns my uid. The nope holds only a time, and the name comes from users/alice.
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> alice = new HashMap<>();
        alice.put("user_uid", "alice");
        alice.put("user_name", "Alice");
        alice.put("user_thumb", "");
        put("users/alice", alice);
        Map<String, Object> nope = new HashMap<>();
        nope.put("user_noped", Timestamp.now());
        put("users/" + me + "/nopes/alice", nope);
        return me;
    }

    @Test
    public void showsWhomINoped() {
        nopeAlice();
        NopesActivity screen = launch(NopesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void reopenedScreenShowsTheRowsItCached() {
        // the four-level cache without its native library: memory is per screen, so the rows come from the mmap/prefs levels
        String me = nopeAlice();
        ActivityController<NopesActivity> first = Robolectric.buildActivity(NopesActivity.class, new Intent()).setup();
        waitFor(() -> texts(first.get()).contains("Alice"));
        // The first screen is fully destroyed, so its memory level is gone.
        first.pause().stop().destroy();
        // Both the nope and the user document are deleted. Alice can then only come from the
        // cached rows.
        await(doc("users/" + me + "/nopes/alice").delete());
        await(doc("users/alice").delete());
        NopesActivity again = launch(NopesActivity.class, new Intent());
        waitFor(() -> texts(again).contains("Alice"));
    }
}
