/*
 * One Firestore failure listener for the reply screen; the constructor's kind value picks the
 * branch. Kind 0 hides the progress overlay and closes the screen. Kind 1 resets the cached author
 * thumbnail and name to empty strings. Any other kind just closes the screen; ReplySuccessListener
 * registers kind 2 for the comment recount.
 */
package app.posts;

import android.widget.FrameLayout;

import app.chat.handlers.ActivityReplyBinding;

import com.chat.chinadating.Posts.ReplyActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class ReplyFailureListener implements OnFailureListener {
    public final int kind;
    public final ReplyActivity activity;
    public ReplyFailureListener(ReplyActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public void onFailure(Exception error) {
        ReplyActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int loadGeneration = ReplyActivity.DEFAULT_STATE;
                ActivityReplyBinding binding = activity.binding;
                // The binding can be null, so it is checked before the overlay is hidden with
                // visibility 8 (GONE).
                if (binding != null) {
                    ((FrameLayout) binding.progressLayout).setVisibility(8);
                }

                activity.finish();
                return;
            }
            case 1:
                // The screen stays open here, and the fields get the same empty-string fallback
                // that the success path uses.
                activity.userThumb = "";
                activity.userName = "";
                return;
            default: {
                int generation = ReplyActivity.DEFAULT_STATE;
                activity.finish();
            }
        }
    }
}
