package com.chat.chinadating.Nopes;

import android.content.Intent;
import com.google.firebase.Timestamp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import java.util.HashMap;
import java.util.Map;
import testing.AppTest;

public class ScratchNopesTest extends AppTest {
    @Test
    public void cache() {
        String me = signUp("me@test.com", "secret1");
        Map<String, Object> alice = new HashMap<>();
        alice.put("user_name", "Alice"); alice.put("user_thumb", "");
        put("users/alice", alice);
        Map<String, Object> row = new HashMap<>();
        row.put("user_noped", Timestamp.now());
        put("users/" + me + "/nopes/alice", row);
        ActivityController<NopesActivity> c = Robolectric.buildActivity(NopesActivity.class, new Intent()).setup();
        waitFor(() -> texts(c.get()).contains("Alice"));
        c.pause().stop().destroy();
        idle();
        await(doc("users/" + me + "/nopes/alice").delete());
        await(doc("users/alice").delete());
        NopesActivity again = launch(NopesActivity.class, new Intent());
        for (int i = 0; i < 10; i++) idle();
        System.out.println("AGAIN " + texts(again));
        java.io.File dir = again.getCacheDir(); System.out.println("FILES " + java.util.Arrays.toString(dir.list()) + " prefs " + java.util.Arrays.toString(new java.io.File(again.getApplicationInfo().dataDir, "shared_prefs").list()));
    }
}
