package binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

// Binding of the user rows of the Loves, Matches and Nopes lists: avatar, time, name and the action text.
public final class NopeItemViews {
    public final LinearLayout root;
    public final Circle avatar;
    public final LinearLayout rootLayout;
    public final RelativeTime timeView;
    public final TextView nameView;
    public final TextView actionView;

    public NopeItemViews(LinearLayout root, Circle avatar, LinearLayout rootLayout, RelativeTime timeView, TextView nameView, TextView actionView) {
        this.root = root;
        this.avatar = avatar;
        this.rootLayout = rootLayout;
        this.timeView = timeView;
        this.nameView = nameView;
        this.actionView = actionView;
    }
}
