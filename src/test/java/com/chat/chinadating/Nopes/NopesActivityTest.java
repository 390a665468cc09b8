package com.chat.chinadating.Nopes;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class NopesActivityTest extends AppTest {
    @Test
    public void showsWhoINoped() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("user_noped", Timestamp.now());
        Map<String, Object> alice = new HashMap<>();
        alice.put("user_name", "Alice");
        alice.put("user_thumb", "");
        put("users/alice", alice);
        put("users/" + me + "/nopes/alice", row);
        NopesActivity screen = launch(NopesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
