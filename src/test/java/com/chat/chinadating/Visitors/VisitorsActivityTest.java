package com.chat.chinadating.Visitors;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class VisitorsActivityTest extends AppTest {
    @Test
    public void showsMyVisitors() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> row = new HashMap<>();
        row.put("visit_on", Timestamp.now());
        row.put("visit_nm", "Alice");
        row.put("visit_im", "");
        put("users/" + me + "/visits/alice", row);
        VisitorsActivity screen = launch(VisitorsActivity.class, new Intent());
        waitFor(() -> texts(screen).contains("Alice"));
    }
}
