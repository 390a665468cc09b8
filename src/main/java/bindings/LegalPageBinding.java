/*
 * Holds the three views of a legal page: a linear root, its toolbar and the web view showing the
 * text, all stored as given by the constructor.
 */
package bindings;

import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

/** View binding of the legal pages (R.layout.activity_policy, R.layout.activity_terms). */
public final class LegalPageBinding {

    public final LinearLayout root;

    public final Toolbar toolbar;

    public final WebView webView;

    public LegalPageBinding(LinearLayout root, Toolbar toolbar, WebView webView) {
        this.root = root;
        this.toolbar = toolbar;
        this.webView = webView;
    }
}
