/*
 * Holds the views of one post row: the post image, an avatar circle, the clickable layout,
 * relative time, the action, count and post text labels, and the user name. The constructor stores
 * each view with no null checks, so callers must pass them in parameter order.
 */
package bindings;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

/** View binding of the user's post row, layout 2131493095 (CommentsPostsAdapter, PostViewHolder). */
public final class PostBinding {
    public final LinearLayout root;
    public final ImageView postImage;
    public final Circle badge;
    public final LinearLayout clickable;
    public final RelativeTime time;
    public final TextView actionView;
    public final TextView countView;
    public final TextView postText;
    public final TextView userName;

    /**
     * The avatar and itemLayout parameters are stored under the fields badge and clickable, so
     * code that reads the avatar or attaches the row click must use those names.
     */
    public PostBinding(LinearLayout root, ImageView postImage, Circle avatar, LinearLayout itemLayout,
            RelativeTime time, TextView actionView, TextView countView, TextView postText, TextView userName) {
        this.root = root;
        this.postImage = postImage;
        this.badge = avatar;
        this.clickable = itemLayout;
        this.time = time;
        this.actionView = actionView;
        this.countView = countView;
        this.postText = postText;
        this.userName = userName;
    }
}
