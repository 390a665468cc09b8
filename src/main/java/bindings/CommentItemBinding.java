/*
 * Groups the seven views of one reported-comment row, with the same field names, types and
 * parameter order as the reported-user row binding, yet as a separate type. The constructor stores
 * each view unchanged with no null checks, and the final fields keep each binding tied to one row.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

/** View binding of the reported-comment row, R.layout.item_report (ReportAdapter, ReportedCommentViewHolder). */
public final class CommentItemBinding {
    public final LinearLayout root;
    public final TextView title;
    public final Circle avatar;
    public final LinearLayout container;
    public final RelativeTime time;
    public final TextView info;
    public final TextView button;

    public CommentItemBinding(LinearLayout root, TextView title, Circle avatar, LinearLayout container, RelativeTime time,
            TextView info, TextView button) {
        this.root = root;
        this.title = title;
        this.avatar = avatar;
        this.container = container;
        this.time = time;
        this.info = info;
        this.button = button;
    }
}
