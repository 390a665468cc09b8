/*
 * Tests the privacy policy WebView screen; open stores the URL under privacy_policy in admin/legal
 * and launches PolicyActivity. An https URL must load exactly as given, and an http URL must be
 * refused with a toast, with nothing loaded. A link no app can open must be consumed by the
 * WebViewClient, with an error toast.
 */
package com.chat.chinadating.Legals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

/** Settings -> Application settings -> Privacy policy: the page that admin/legal names loads in the WebView. */
public class PolicyActivityTest extends AppTest {
    private PolicyActivity open(String url) {
        Map<String, Object> legal = new HashMap<>();
        legal.put("privacy_policy", url);
        put("admin/legal", legal);
        return launch(PolicyActivity.class, new Intent());
    }

    @Test
    public void loadsThePageNamedByTheAdmin() {
        WebView page = open("https://example.com/privacy").findViewById(R.id.web_view);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://example.com/privacy", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aPageNotServedOverHttpsIsNotLoaded() {
        WebView page = open("http://example.com/privacy").findViewById(R.id.web_view);
        waitFor(() -> "Invalid privacy policy URL".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLinkThatNoAppOpensShowsAnErrorAndTheScreenStays() {
        PolicyActivity policy = open("https://example.com/privacy");
        WebView page = policy.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(page).getWebViewClient() != null);
        // checkActivities makes starting an intent that no activity resolves throw, as on a
        // device, so the mailto link goes down the error path.
        shadowOf(policy.getApplication()).checkActivities(true);
        // true means the client handled the link itself rather than letting the WebView load it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:privacy@example.com"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
    }
}
