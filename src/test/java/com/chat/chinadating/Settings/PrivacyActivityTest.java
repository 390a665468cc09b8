/*
 * Seeds a user document with twelve privacy flags, all "no" except share_birthage, and opens the
 * privacy screen. Its switches are found through PrivacyActivity.switchViewIds. Clicking the
 * location switch must store "yes" under share_location, leave the switch on and show a confirming
 * toast.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class PrivacyActivityTest extends AppTest {
    /**
     * The twelve privacy flags written to the user document, each set before one of them is turned
     * on.
     */
    private static final String[] KEYS = {"share_birthage", "share_location", "share_visits", "allow_country",
            "allow_premium", "allow_verified", "block_genders", "block_photos", "block_stranger", "show_match",
            "show_profile", "show_status"};

    @Test
    public void sharingLocationIsStored() {
        String uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        // Every key gets "no" first, and the next line turns only share_birthage to "yes".
        for (String key : KEYS) user.put(key, "no");
        user.put("share_birthage", "yes");
        put("users/" + uid, user);
        PrivacyActivity privacy = launch(PrivacyActivity.class, new Intent());
        SwitchCompat birthage = privacy.findViewById(PrivacyActivity.switchViewIds[0]);
        SwitchCompat location = privacy.findViewById(PrivacyActivity.switchViewIds[1]);
        // A checked switch at index 0 is the sign the seeded values have reached the screen, so
        // the switch at index 1 is only read after that.
        waitFor(birthage::isChecked);
        assertFalse(location.isChecked());
        location.performClick();
        waitForClock(() -> "yes".equals(get("users/" + uid).get("share_location")));
        assertTrue(location.isChecked());
        assertEquals("Your location is now visible", ShadowToast.getTextOfLatestToast());
    }
}
