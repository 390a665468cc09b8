package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_support (Settings.SupportActivity). */
public final class ActivitySupportBinding {

    public final CoordinatorLayout root;
    public final Button button;
    public final EditText messageField;
    public final LinearLayout secondView;
    public final Toolbar toolbar;

    public ActivitySupportBinding(CoordinatorLayout root, Button button, EditText messageField, LinearLayout secondView, Toolbar toolbar) {
        this.root = root;
        this.button = button;
        this.messageField = messageField;
        this.secondView = secondView;
        this.toolbar = toolbar;
    }
}
