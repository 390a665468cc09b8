/*
 * Collects the views of one posts-feed row into public fields. bind finds them once, so the holder
 * does no lookups when it binds each post.
 */
package layouts;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RelativeTime;

// View binding of a posts-feed row (layout item_post). The six views PostViewHolder gives its click handler are, by the
// ids PostsClickHandler tells apart: avatar (user_thumb_layout), authorName (posts_user_title), postTime (posts_more: the
// options button), postText (menu_item_share), likeButton (menu_item_like), commentsButton (menu_item_comment).
public final class ActivitySettingsBinding {
    public final LinearLayout root;
    public final Circle avatar;
    /**
     * dateText, not postTime, holds the post_date_text view where the post's date appears.
     */
    public final TextView authorName, postTime, postText, likeButton, commentsButton, likeCountText, commentCountText;
    public final RelativeTime dateText;
    public final TextView bodyText;
    public final ImageView postImage;

    /**
     * The parameter order (authorName, dateText, postTime, bodyText, ...) differs from the order
     * the fields are declared in, so callers must follow this list, as bind does.
     */
    public ActivitySettingsBinding(LinearLayout root, Circle avatar, TextView authorName, RelativeTime dateText,
                                   TextView postTime, TextView bodyText, ImageView postImage, TextView likeButton,
                                   TextView commentsButton, TextView postText, TextView likeCountText,
                                   TextView commentCountText) {
        this.root = root; this.avatar = avatar; this.authorName = authorName; this.dateText = dateText;
        this.postTime = postTime; this.bodyText = bodyText; this.postImage = postImage; this.likeButton = likeButton;
        this.commentsButton = commentsButton; this.postText = postText; this.likeCountText = likeCountText;
        this.commentCountText = commentCountText;
    }

    public static ActivitySettingsBinding bind(LinearLayout root) {
        // findViewById returns null for an id missing from the row, and the constructor accepts
        // it, so a missing view fails only when that field is used. Each result is cast to its
        // parameter type through findViewById's generic return type, so a view of another type
        // throws ClassCastException here.
        return new ActivitySettingsBinding(root, root.findViewById(com.chat.chinadating.R.id.user_thumb_layout),
                root.findViewById(com.chat.chinadating.R.id.posts_user_title), root.findViewById(com.chat.chinadating.R.id.post_date_text),
                root.findViewById(com.chat.chinadating.R.id.posts_more), root.findViewById(com.chat.chinadating.R.id.post_body_text),
                root.findViewById(com.chat.chinadating.R.id.post_image_view), root.findViewById(com.chat.chinadating.R.id.menu_item_like),
                root.findViewById(com.chat.chinadating.R.id.menu_item_comment), root.findViewById(com.chat.chinadating.R.id.menu_item_share),
                root.findViewById(com.chat.chinadating.R.id.post_like_count), root.findViewById(com.chat.chinadating.R.id.post_comment_count));
    }
}
