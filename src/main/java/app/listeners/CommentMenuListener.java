/*
 * Handles the options menu of a reported comment and also acts as the failure callback of a
 * profile lookup. Each entry point first reads the holder's deleted flag and does nothing once it
 * is set. The delete item removes the Firestore document
 * posts/{comment_post}/comments/{commentId}. The edit item reads that same document. Results go to
 * FirestoreResultHandler, CoverUploadCallback or FailureListener, each built on the same holder.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import app.profile.tasks.MessageCallback;
import androidx.appcompat.widget.PopupMenu;

import com.chat.chinadating.R;
import com.chat.chinadating.Reports.ReportedCommentClass;
import com.google.firebase.firestore.FirebaseFirestore;

public final class CommentMenuListener implements MessageCallback, PopupMenu.OnMenuItemClickListener {
    /**
     * Every callback this listener creates shares this holder, and its context, firestore,
     * commentId and reportedComment feed each menu action.
     */
    public final ReportedCommentViewHolder fragment;

    public CommentMenuListener(ReportedCommentViewHolder fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onError(String status) {
        ReportedCommentViewHolder act = this.fragment;
        if (act.deleted) {
            return;
        }
        Toast.makeText(act.context, "User profile not found", 0).show();
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ReportedCommentViewHolder f = this.fragment;
        if (f.deleted) {
            return false;
        }
        int id = item.getItemId();
        Context context = f.context;
        FirebaseFirestore db = f.firestore;
        if (id == R.id.menu_delete) {
            String comment = f.commentId;
            // The document path needs both the comment id and the post id stored on the reported
            // comment, so if either is missing the user gets a toast and no query runs.
            if (!TextUtils.isEmpty(comment) && !f.deleted) {
                ReportedCommentClass rep = f.reportedComment;
                if (rep != null && !TextUtils.isEmpty(rep.getComment_post())) {
                    db.collection("posts")
                            .document(f.reportedComment.getComment_post())
                            .collection("comments")
                            .document(comment)
                            .delete()
                            .addOnSuccessListener(new FirestoreResultHandler(f, 0))
                            .addOnFailureListener(new FailureListener(f, 0));
                } else {
                    Toast.makeText(context, "Error deleting comment", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Error deleting comment", Toast.LENGTH_SHORT).show();
            }
            // The click counts as handled even when only the error toast was shown.
            return true;
        }
        if (id == R.id.menu_profile) {
            // The profile item passes the comment id to the holder's deleteComment.
            f.deleteComment(f.commentId);
            return true;
        }
        if (id == R.id.menu_edit) {
            String comment = f.commentId;
            if (!TextUtils.isEmpty(comment) && !f.deleted && f.reportedComment != null
                    && !TextUtils.isEmpty(f.reportedComment.getComment_post())) {
                db.collection("posts")
                        .document(f.reportedComment.getComment_post())
                        .collection("comments")
                        .document(comment)
                        .get()
                        .addOnSuccessListener(new CoverUploadCallback(f, comment, 1))
                        .addOnFailureListener(new FailureListener(f, 2));
            } else {
                Toast.makeText(context, "Cannot edit comment", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Any other item id is reported as unhandled, the same as a click that arrives after
        // deletion.
        return false;
    }
}
