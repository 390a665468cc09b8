/*
 * Serves two rows through one class. As a Consumer, it receives a fetched user document and flips
 * one yes/no field through the row's updateUserField. As a PopupMenu listener, it acts on a
 * comment's options menu. The second constructor calls the first, storing the comment key in field
 * and leaving holder and userId null, so commentHolder and comment are set only on the comment
 * path.
 */
package app.listeners;

import com.google.firebase.firestore.DocumentSnapshot;

import io.reactivex.rxjava3.functions.Consumer;

// Consumers merged by R8 (row, field, user id, kind) of the admin user menu: 0 = the fetched user's yes/no setting is switched;
// 9 = a comment's options menu (CommentViewHolder, comment key, the comment): delete the own comment or report another's
public final class PopupMenuItemClick implements Consumer, androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    public final UserViewHolder holder;
    public final String field;
    public final String userId;
    public final int kind;

    public PopupMenuItemClick(UserViewHolder holder, String field, String userId, int kind) {
        this.holder = holder;
        this.field = field;
        this.userId = userId;
        this.kind = kind;
    }

    /**
     * Filled only by the comment constructor; on the user-row path both stay null.
     */
    public app.posts.CommentViewHolder commentHolder;
    public com.chat.chinadating.Posts.CommentsClass comment;

    public PopupMenuItemClick(app.posts.CommentViewHolder commentHolder, String key, com.chat.chinadating.Posts.CommentsClass comment, int kind) {
        this((UserViewHolder) null, key, null, kind);
        this.commentHolder = commentHolder;
        this.comment = comment;
    }

    // 9: view_029a deletes the user's own comment, view_029b reports someone else's
    @Override
    public final boolean onMenuItemClick(android.view.MenuItem item) {
        app.posts.CommentViewHolder vh = commentHolder;
        // Returns false on the user-row path, where there is no comment holder, and while the row
        // is busy, so repeat taps during a delete are ignored.
        if (vh == null || vh.busy) return false;
        if (item.getItemId() == 2131296922) {
            vh.busy = true;
            // busy stays true after this call, and the comment key kept in field is passed to the
            // row's item.
            vh.item.onSearchQuery(field);
            return true;
        }
        if (item.getItemId() == 2131296923) {
            vh.context.startActivity(new android.content.Intent(vh.context, com.chat.chinadating.Settings.ReportActivity.class)
                    .putExtra("report_type", "report_comment")
                    .putExtra("comment_uid", field)
                    .putExtra("comment_post", comment.getCommentPost())
                    .putExtra("comment_texts", comment.getCommentTexts())
                    .putExtra("comment_user", comment.getCommentUser())
                    .putExtra("comment_uthumb", comment.getCommentImage())
                    .putExtra("comment_uname", comment.getUserName()));
            return true;
        }
        return false;
    }

    @Override
    public final void accept(Object result) {
        DocumentSnapshot user = (DocumentSnapshot) result;
        // Only "yes" becomes "no"; any other value, a missing field (null) included, becomes
        // "yes". The last argument is the status text, for example field + " = yes".
        String value = "yes".equals(user.getString(field)) ? "no" : "yes";
        holder.updateUserField(userId, field, value, field + " = " + value);
    }
}
