/*
 * Holds three views of one screen: a scroll view root, an action button and a progress bar. The
 * constructor stores them unchanged.
 */
package bindings;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/** View binding of R.layout.activity_location (LocationActivity). */
public final class ResultDispatcher {

    public final ScrollView root;

    public final Button actionView;

    public final ProgressBar progressView;

    public ResultDispatcher(ScrollView root, Button actionView, ProgressBar progressView) {
        this.root = root;
        this.actionView = actionView;
        this.progressView = progressView;
    }
}
