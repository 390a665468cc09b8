package com.chat.chinadating.Donators;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class DonatorsActivityTest extends AppTest {
    @Test
    public void showsDonators() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("donate", 25L);
        row.put("user_name", "Alice");
        row.put("user_thumb", "");
        put("donators/alice", row);
        DonatorsActivity screen = launch(DonatorsActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
