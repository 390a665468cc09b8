/*
 * Launches the language-selection screen and checks that the system-default radio button starts
 * out checked. It then picks French and clicks the confirm view, and expects "fr" as the current
 * language. A second test clicks confirm with nothing changed and expects the screen to finish and
 * the current language to stay "".
 */
package com.chat.chinadating.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import com.chat.chinadating.R;

import org.junit.Test;

import testing.AppTest;

public class LanguageSelectionActivityTest extends AppTest {
    @Test
    public void choosingFrenchSetsTheAppLocale() {
        LanguageSelectionActivity language = launch(LanguageSelectionActivity.class, new Intent());
        // The test casts binding.third to a RadioGroup and binding.second to a plain View to click
        // it.
        RadioGroup group = (RadioGroup) language.binding.third;
        assertEquals(R.id.radio_system, group.getCheckedRadioButtonId());
        group.check(R.id.radio_fr);
        ((android.view.View) language.binding.second).performClick();
        // idle() drains the main looper so the work queued by the click has run before the
        // language is read.
        idle();
        assertEquals("fr", language.getCurrentLanguage());
    }

    @Test
    public void confirmingTheCurrentLanguageOnlyCloses() {
        LanguageSelectionActivity language = launch(LanguageSelectionActivity.class, new Intent());
        ((android.view.View) language.binding.second).performClick();
        assertTrue(language.isFinishing());
        assertEquals("", language.getCurrentLanguage());
    }
}
