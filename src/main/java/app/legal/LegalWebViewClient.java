/*
 * Handles page load errors and link navigation for the policy and terms web pages. The mode value
 * picks which of the two activity types the held activity is cast to. Load errors appear as a
 * short toast that carries the error description. Each requested URL either keeps loading in the
 * WebView or is handed to another app through an ACTION_VIEW intent, with a toast if no app can
 * open it.
 */
package app.legal;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.chat.chinadating.Legals.PolicyActivity;
import com.chat.chinadating.Legals.TermsActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class LegalWebViewClient extends WebViewClient {

    public final AppCompatActivity activity;
    /**
     * When this is 0, the activity must be a PolicyActivity; for any other value it must be a
     * TermsActivity, or the casts below throw ClassCastException.
     */
    public final int mode;

    public LegalWebViewClient(AppCompatActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (mode) {
            case 0 -> {
                String err = "Error: " + description;
                Toast.makeText((PolicyActivity) activity, err, Toast.LENGTH_SHORT).show();
            }
            default -> {
                String err = "Error: " + description;
                Toast.makeText((TermsActivity) activity, err, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Links on the page's own host stay in the WebView, everything else opens in an external app.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView that the app has taken the URL, so the WebView does not
        // load it; only a match on the page's host sets this to false.
        boolean b = true;
        switch (mode) {
            case 0 -> {
                PolicyActivity a = (PolicyActivity) activity;
                if (url != null && a.url != null && url.startsWith("https://" + a.url)) {
                    b = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // If no installed app can handle the intent, the toast shows the exception
                        // message and the method still returns true, so the WebView does not load
                        // the link either.
                        a.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(a, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                return b;
            }
            default -> {
                TermsActivity t = (TermsActivity) activity;
                if (url != null && t.url != null && url.startsWith("https://" + t.url)) {
                    b = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        t.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(t, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                return b;
            }
        }
    }
}
