package com.chat.chinadating.Matches;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class MatchesActivityTest extends AppTest {
    @Test
    public void showsMyMatches() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("match_on", Timestamp.now());
        row.put("match_nm", "Alice");
        row.put("match_im", "");
        put("users/" + me + "/matches/alice", row);
        MatchesActivity screen = launch(MatchesActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
