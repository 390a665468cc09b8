package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

// Binding of the visitor rows: avatar, action text (tvDiscard), visit time and name, in the order of the row layout.
public final class NopeItemViews {
    public final LinearLayout root;
    public final Circle avatar;
    public final LinearLayout container;
    public final TextView actionText;
    public final RelativeTime visitTime;
    public final TextView nameText;

    public NopeItemViews(LinearLayout root, Circle avatar, LinearLayout container, TextView actionText, RelativeTime visitTime, TextView nameText) {
        this.root = root;
        this.avatar = avatar;
        this.container = container;
        this.actionText = actionText;
        this.visitTime = visitTime;
        this.nameText = nameText;
    }
}
