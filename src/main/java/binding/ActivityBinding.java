/*
 * Holds the views of the "me" tab, set once through the constructor. The tab's many rows are not
 * stored here: they are grouped in a nested ActivitySettingsBinding.
 */
package binding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

// View binding of the "me" tab (SettingsFragment, layout fragment_settings)
public final class ActivityBinding {
    public final ScrollView root;
    public final Button loginButton;
    public final ImageView imageButton;
    /**
     * The individual rows are reached through this object, for example rows.matchesRow.
     */
    public final ActivitySettingsBinding rows;
    public final TextView titleView, subtitleView;
    public final int kind;

    public ActivityBinding(ScrollView root, Button loginButton, ImageView imageButton, ActivitySettingsBinding rows,
                           TextView titleView, TextView subtitleView, int kind) {
        this.root = root;
        this.loginButton = loginButton;
        this.imageButton = imageButton;
        this.rows = rows;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.kind = kind;
    }
}
