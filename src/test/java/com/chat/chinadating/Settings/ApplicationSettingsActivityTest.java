/*
 * Writes the battery_saving update frequency into the app_settings preferences before launching
 * Application settings and checks the summary it shows. It then clicks four rows and checks which
 * screen each starts.
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import testing.AppTest;

public class ApplicationSettingsActivityTest extends AppTest {
    @Test
    public void showsFrequencyAndOpensItsScreens() {
        // Committed before the launch, so the screen reads the value when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit()
                .putString("time_update_frequency", "battery_saving").commit();
        ApplicationSettingsActivity settings = launch(ApplicationSettingsActivity.class, new Intent());
        // The summary shown for the battery_saving mode.
        assertTrue(texts(settings).contains("16 updates/hour • 96% savings"));
        settings.binding.optionRow.performClick();
        // Each click is checked right away, so started(settings) gives the Intent of that click.
        assertEquals(TimeSettingsActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.binding.thirdCard.performClick();
        assertEquals(NotificationActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.binding.firstCard.performClick();
        assertEquals(LanguageSelectionActivity.class.getName(), started(settings).getComponent().getClassName());
        settings.binding.secondLink.performClick();
        assertEquals(SupportActivity.class.getName(), started(settings).getComponent().getClassName());
    }
}
