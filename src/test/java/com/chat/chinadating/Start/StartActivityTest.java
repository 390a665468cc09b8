package com.chat.chinadating.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.chat.chinadating.Main.MainActivity;
import com.chat.chinadating.R;

import org.junit.Test;

import testing.AppTest;

public class StartActivityTest extends AppTest {
    @Test
    public void signedOutUserLandsOnStart() {
        MainActivity main = launch(MainActivity.class, new Intent());
        Intent next;
        while ((next = started(main)) != null && next.getComponent() == null) { }
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        StartActivity start = launch(StartActivity.class, next);
        assertTrue(texts(start).contains("Log in or create an account"));
    }

    @Test
    public void landingOpensLoginTermsAndPolicy() {
        StartActivity start = launch(StartActivity.class, new Intent());
        start.findViewById(R.id.btnCreate).performClick();
        assertEquals(LoginActivity.class.getName(), started(start).getComponent().getClassName());
        start.findViewById(R.id.termsOfService).performClick();
        assertEquals("https://app-site.example/terms-of-services", linkOf(started(start)));
        start.findViewById(R.id.privacyPolicy).performClick();
        assertEquals("https://app-site.example/privacy", linkOf(started(start)));
    }

    private static String linkOf(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }
}
