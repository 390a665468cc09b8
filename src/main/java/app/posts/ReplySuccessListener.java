/*
 * One Firestore success listener for the reply screen, its branch picked by kind. Kind 0 follows a
 * write that returns no value: it hides the progress overlay and, unless the screen is already
 * finishing, fetches the post's comments subcollection with kind-2 listeners. Kind 1 copies the
 * author thumbnail and name from a user document and normalises them. The default branch, reached
 * as kind 2, publishes the post id and the fetched comment count on the ActivityRef subject. It
 * then returns a result flagged comment_added and closes the screen.
 */
package app.posts;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.FrameLayout;

import bus.ActivityRef;
import app.chat.handlers.ActivityReplyBinding;
import io.reactivex.rxjava3.subjects.PublishSubject;

import com.chat.chinadating.Posts.ReplyActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

public final class ReplySuccessListener implements OnSuccessListener {
    public final int kind;
    public final ReplyActivity activity;
    public ReplySuccessListener(ReplyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onSuccess(Object result) {
        ReplyActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final Void unused = (Void) result;
                int loadGeneration = ReplyActivity.DEFAULT_STATE;
                ActivityReplyBinding binding = activity.binding;
                if (binding != null) {
                    ((FrameLayout) binding.progressLayout).setVisibility(8);
                }

                // A finishing screen skips the recount, so no result is set and nothing is
                // published.
                if (activity.isFinishing()) {
                    return;
                }

                // Count the comments again before closing the screen
                activity.postsCollection.document(activity.postUid).collection("comments").get()
                        .addOnSuccessListener(new ReplySuccessListener(activity, 2))
                        .addOnFailureListener(new ReplyFailureListener(activity, 2));
                return;
            }
            case 1: {
                final DocumentSnapshot doc = (DocumentSnapshot) result;
                int gen = ReplyActivity.DEFAULT_STATE;
                if (doc != null && doc.exists()) {
                    activity.userThumb = doc.getString("user_thumb");
                    activity.userName = doc.getString("user_name");
                    // A missing thumbnail and the literal value "thumb" are both stored as an
                    // empty string.
                    if (TextUtils.isEmpty(activity.userThumb) || "thumb".equals(activity.userThumb)) {
                        activity.userThumb = "";
                    }

                    if (TextUtils.isEmpty(activity.userName)) {
                        activity.userName = "";
                    }

                    return;
                }

                // A missing or null document leaves the existing thumbnail and name unchanged.
                return;
            }
            default: {
                QuerySnapshot snapshot = (QuerySnapshot) result;
                int generation = ReplyActivity.DEFAULT_STATE;
                ActivityRef ref = ActivityRef.getInstance();
                // size() is the number of comment documents fetched, so a post with four comments
                // publishes LikeResult(postUid, 4).
                LikeResult task = new LikeResult(activity.postUid, snapshot.size());
                ((PublishSubject) ref.subject).onNext(task);
                // -1 is Activity.RESULT_OK; the extra tells the caller that a comment was added.
                activity.setResult(-1, (new Intent()).putExtra("comment_added", true));
                activity.finish();
            }
        }
    }
}
