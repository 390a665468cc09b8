package databinding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** View binding of R.layout.activity_report (Settings.ReportActivity). */
public final class ActivityReportBinding {

    public final CoordinatorLayout root;
    public final Button button;
    public final LinearLayout firstView;
    public final TextView secondView;
    public final Toolbar toolbar;

    public ActivityReportBinding(CoordinatorLayout root, Button button, LinearLayout firstView, TextView secondView, Toolbar toolbar) {
        this.root = root;
        this.button = button;
        this.firstView = firstView;
        this.secondView = secondView;
        this.toolbar = toolbar;
    }
}
