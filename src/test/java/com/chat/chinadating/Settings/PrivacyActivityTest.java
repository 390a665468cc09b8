package com.chat.chinadating.Settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class PrivacyActivityTest extends AppTest {
    private static final String[] KEYS = {"share_birthage", "share_location", "share_visits", "allow_country",
            "allow_premium", "allow_verified", "block_genders", "block_photos", "block_stranger", "show_match",
            "show_profile", "show_status"};

    @Test
    public void sharingLocationIsStored() {
        String uid = signUp("ann@example.com", "secret1");
        System.err.println("T " + System.currentTimeMillis() + " 23");
        Map<String, Object> user = new HashMap<>();
        System.err.println("T " + System.currentTimeMillis() + " 24");
        for (String key : KEYS) user.put(key, "no");
        System.err.println("T " + System.currentTimeMillis() + " 25");
        user.put("share_birthage", "yes");
        System.err.println("T " + System.currentTimeMillis() + " 26");
        put("users/" + uid, user);
        System.err.println("T " + System.currentTimeMillis() + " 27");
        PrivacyActivity privacy = launch(PrivacyActivity.class, new Intent());
        System.err.println("T " + System.currentTimeMillis() + " 28");
        SwitchCompat birthage = privacy.findViewById(PrivacyActivity.switchViewIds[0]);
        System.err.println("T " + System.currentTimeMillis() + " 29");
        SwitchCompat location = privacy.findViewById(PrivacyActivity.switchViewIds[1]);
        System.err.println("T " + System.currentTimeMillis() + " 30");
        waitFor(birthage::isChecked);
        System.err.println("T " + System.currentTimeMillis() + " 31");
        assertFalse(location.isChecked());
        System.err.println("T " + System.currentTimeMillis() + " 32");
        location.performClick();
        System.err.println("T " + System.currentTimeMillis() + " 33");
        waitForClock(() -> "yes".equals(get("users/" + uid).get("share_location")));
        System.err.println("T " + System.currentTimeMillis() + " 34");
        assertTrue(location.isChecked());
        System.err.println("T " + System.currentTimeMillis() + " 35");
    }
}
