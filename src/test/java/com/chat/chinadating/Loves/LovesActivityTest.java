/*
 * Seeds one entry under the signed-up user's loves plus a users/alice document, then checks that
 * LovesActivity shows Alice's name. The entry holds only a likes_on time, so the name on screen
 * has to come from Alice's own user document.
 */
package com.chat.chinadating.Loves;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class LovesActivityTest extends AppTest {
    @Test
    public void showsWhoILoved() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("likes_on", Timestamp.now());
        Map<String, Object> alice = new HashMap<>();
        alice.put("user_name", "Alice");
        alice.put("user_thumb", "");
        put("users/alice", alice);
        put("users/" + me + "/loves/alice", row);
        LovesActivity screen = launch(LovesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
