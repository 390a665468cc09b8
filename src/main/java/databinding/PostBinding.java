/*
 * Holds the nine views of one reported-post row as public final fields, so an adapter reaches them
 * without finding ids again. The constructor only stores what it is given and does no lookup or
 * null check, so the caller must find each view before construction.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

/** View binding of the reported-post row, R.layout.item_reported_posts (ReportedPostsAdapter, app.listeners.PostViewHolder). */
public final class PostBinding {
    public final LinearLayout root;
    public final TextView reportText;
    public final ImageView image;
    public final Circle avatar;
    public final LinearLayout reportButton;
    public final TextView info;
    public final RelativeTime time;
    public final TextView userName;
    public final TextView openButton;

    /**
     * Every argument is stored as is, so a null argument leaves that field null for whoever reads
     * it later.
     */
    public PostBinding(LinearLayout root, TextView reportText, ImageView image, Circle avatar, LinearLayout reportButton,
            TextView info, RelativeTime time, TextView userName, TextView openButton) {
        this.root = root;
        this.reportText = reportText;
        this.image = image;
        this.avatar = avatar;
        this.reportButton = reportButton;
        this.info = info;
        this.time = time;
        this.userName = userName;
        this.openButton = openButton;
    }
}
