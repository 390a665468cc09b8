package layouts;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.R;

// View binding of one row of the "me" tab (layout settings_row): icon, title, subtitle
public final class ActivityCommentsBinding {
    public final LinearLayout rowLayout;
    public final ImageView icon;
    public final TextView titleView, subtitleView;
    // Kind 8 = LanguageSelectionActivity's screen (R8 merged that binding under this name): root (= first), the confirm
    // button (second), the languages RadioGroup (third) and the toolbar (fourth), read under these names
    public View root;
    public Object first, second, third, fourth;
    public int kind;

    public ActivityCommentsBinding(LinearLayout rowLayout, ImageView icon, TextView titleView, TextView subtitleView) {
        this.rowLayout = rowLayout;
        this.icon = icon;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public ActivityCommentsBinding(View root, Object second, Object third, Object fourth, int kind) {
        this(null, null, null, null);
        this.root = root;
        this.first = root;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    public static ActivityCommentsBinding bind(View row) {
        return new ActivityCommentsBinding((LinearLayout) row, row.findViewById(R.id.settings_row_icon),
                row.findViewById(R.id.settings_row_title), row.findViewById(R.id.settings_row_summary));
    }
}
