/*
 * Runs the policy test's checks on the terms screen. The URL is stored under terms_service in
 * admin/legal. An https URL loads in web_view_2 as given, and an http one is refused with a toast
 * and never loaded.
 */
package com.chat.chinadating.Legals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Settings -> Application settings -> Terms of service: the page that admin/legal names loads in the WebView. */
public class TermsActivityTest extends AppTest {
    private TermsActivity open(String url) {
        Map<String, Object> legal = new HashMap<>();
        legal.put("terms_service", url);
        put("admin/legal", legal);
        return launch(TermsActivity.class, new Intent());
    }

    @Test
    public void loadsThePageNamedByTheAdmin() {
        WebView page = open("https://example.com/terms").findViewById(R.id.web_view_2);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://example.com/terms", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPageNotServedOverHttpsIsNotLoaded() {
        WebView page = open("http://example.com/terms").findViewById(R.id.web_view_2);
        // The refusal is seen first by its toast, and then no URL may have reached the WebView.
        waitFor(() -> "Invalid terms URL".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getLastLoadedUrl());
    }
}
