package popup;

import android.view.View;

/** View binding of the support-request row, R.layout.item_report_2 (ReportAdapter); callers cast. The ctor gets (root, title,
 *  container, ...) but ReportAdapter reads b as the LinearLayout container and c as the TextView title: b and c take them so. */
public final class j1_2 {
    public final View a;
    public final View b;
    public final View c;
    public final View d;
    public final View e;
    public final View f;
    public final View g;

    public j1_2(View a, View b, View c, View d, View e, View f, View g) {
        this.a = a;
        this.b = c;
        this.c = b;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
