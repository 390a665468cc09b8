/*
 * Holds the views of one comment row, so a view holder can fill avatar, name, text and time
 * without searching the row each time it is bound.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

/** View binding of the comment row, layout 2131492918 (CommentsPostsAdapter, CommentViewHolder). */
public final class CommentItemBinding {
    public final LinearLayout root;
    public final Circle avatar;
    public final LinearLayout itemLayout;
    public final RelativeTime time;
    public final TextView commentText;
    public final TextView userName;
    public final TextView actionView;

    /**
     * Fields are set straight from the arguments with no lookups or checks; three of them are
     * TextViews, so their argument order must be kept.
     */
    public CommentItemBinding(LinearLayout root, Circle avatar, LinearLayout itemLayout, RelativeTime time,
            TextView commentText, TextView userName, TextView actionView) {
        this.root = root;
        this.avatar = avatar;
        this.itemLayout = itemLayout;
        this.time = time;
        this.commentText = commentText;
        this.userName = userName;
        this.actionView = actionView;
    }
}
