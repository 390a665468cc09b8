package com.chat.chinadating.Visitors;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.Timestamp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Me tab -> Visitors row or a visit notification (NotificationRouter): who visited my profile. */
public class VisitorsActivityTest extends AppTest {
    @Test
    public void showsMyVisitors() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> visit = new HashMap<>();
        visit.put("visit_on", Timestamp.now());
        visit.put("visit_nm", "Alice");
        // The image link is left empty; only the visitor's name is checked.
        visit.put("visit_im", "");
        // The visit lies under my own user's visits, keyed by the visitor's id.
        put("users/" + me + "/visits/alice", visit);
        VisitorsActivity screen = launch(VisitorsActivity.class, new Intent());
        // Rows arrive from a background query, hence the wait.
        waitFor(() -> texts(screen).contains("Alice"));
    }

    @Test
    public void signedOutUserIsSentAway() {
        // a visit notification tapped after signing out: the screen closes at once (Android then calls onDestroy only)
        ActivityController<VisitorsActivity> screen = Robolectric.buildActivity(VisitorsActivity.class, new Intent()).create();
        assertTrue(screen.get().isFinishing());
        // Destroying right after create, with start and resume skipped, must not throw.
        screen.destroy();
    }
}
