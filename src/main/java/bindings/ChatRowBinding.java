/*
 * Groups the seven views of one report row (title, avatar, container, relative time, info text and
 * button) so a list adapter can fill a row without repeated lookups. The constructor stores each
 * view unchanged with no null checks, and the final fields keep a binding tied to the row it was
 * made for.
 */
package bindings;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

/** View binding of the reported-user row, R.layout.d_chat_reply (ReportAdapter). */
public final class ChatRowBinding {
    public final LinearLayout root;
    public final TextView title;
    public final Circle avatar;
    public final LinearLayout container;
    public final RelativeTime time;
    public final TextView info;
    public final TextView button;

    public ChatRowBinding(LinearLayout root, TextView title, Circle avatar, LinearLayout container, RelativeTime time,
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
