package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.R;
import com.chat.chinadating.Start.StartActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class SettingsActivityTest extends AppTest {
    @Test
    public void rowOpensAppSettingsAndSignOutGoesToStart() {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_status", "online");
        user.put("user_token", "tok");
        put("users/" + uid, user);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_app_row).performClick();
        assertEquals(ApplicationSettingsActivity.class.getName(), started(settings).getComponent().getClassName());

        settings.findViewById(R.id.settings_sign_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        assertEquals(StartActivity.class.getName(), started(settings).getComponent().getClassName());
        assertEquals("offline", get("users/" + uid).get("user_status"));
        assertNull(get("users/" + uid).get("user_token"));
    }
}
