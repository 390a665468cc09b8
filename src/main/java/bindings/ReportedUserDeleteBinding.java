/*
 * Unlike the other bindings here, this one inflates its own layout and looks up its two views by
 * id from the inflated root, instead of taking them as arguments.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.R;

/** View binding of R.layout.activity_reported_user_delete (ReportedUserDelete). */
public final class ReportedUserDeleteBinding {
    public final LinearLayout root;
    public final TextView actionText;
    public final Button actionButton;

    public ReportedUserDeleteBinding(View root) {
        // The cast throws ClassCastException if the layout's root is not a LinearLayout.
        // findViewById returns null for an id the layout lacks.
        this.root = (LinearLayout) root;
        this.actionText = root.findViewById(R.id.reported_user_delete_cancel);
        this.actionButton = root.findViewById(R.id.reported_user_delete_button);
    }

    public static ReportedUserDeleteBinding inflate(LayoutInflater inflater) {
        // Inflating with a null parent and attachToRoot false returns the detached root. Its XML
        // layout parameters are not applied until the caller attaches it.
        return new ReportedUserDeleteBinding(inflater.inflate(R.layout.activity_reported_user_delete, null, false));
    }
}
