/*
 * Checks the time-update setting screen. The balanced card is selected by default. A tap on the
 * battery-saving card stores "battery_saving" under time_update_frequency in the app_settings
 * preferences and moves the selection. A stored value the screen does not know falls back to the
 * balanced card.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testing.AppTest;

public class TimeSettingsActivityTest extends AppTest {
    /**
     * Mode 0 is Context.MODE_PRIVATE; the same preferences file name is read by the asserts and
     * written before launch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0);
    }

    @Test
    public void choosingBatterySavingIsStored() {
        TimeSettingsActivity time = launch(TimeSettingsActivity.class, new Intent());
        assertSame(time.binding.balancedCard, time.selectedCard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a device's uptime is past the 300 ms tap guard
        time.binding.batterySavingCard.performClick();
        idle();
        assertEquals("battery_saving", prefs().getString("time_update_frequency", null));
        // selectedCard must now be the battery-saving card itself, not just an equal object.
        assertSame(time.binding.batterySavingCard, time.selectedCard);
    }

    @Test
    public void unknownStoredValueShowsBalanced() {
        // commit() writes synchronously, so the unknown value is in place before the screen is
        // launched.
        prefs().edit().putString("time_update_frequency", "hourly").commit();
        TimeSettingsActivity time = launch(TimeSettingsActivity.class, new Intent());
        assertSame(time.binding.balancedCard, time.selectedCard);
    }
}
