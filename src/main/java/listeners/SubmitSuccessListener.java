/*
 * Handles SubmitActivity's Firestore successes. Kind 0 copies the author's name and thumb from the
 * read user document into the activity. Any other kind hides the progress overlay, sets RESULT_OK
 * (-1) and closes the screen.
 */
package listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.chat.chinadating.Posts.SubmitActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

/** SubmitActivity's Firestore successes: 0 = users/{uid} read (author name and thumb), 1 = the post was written. */
public final class SubmitSuccessListener implements OnSuccessListener {
    public final SubmitActivity activity;
    public final int kind;

    public SubmitSuccessListener(SubmitActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        SubmitActivity activity = this.activity;
        switch (kind) {
            case 0: {
                DocumentSnapshot doc = (DocumentSnapshot) result;
                // A null or missing document leaves both fields as they were. Otherwise a null or
                // empty thumb, or the literal "thumb", becomes "", and a null or empty name
                // becomes "", so no null is stored from here.
                if (doc != null && doc.exists()) {
                    activity.userThumb = doc.getString("user_thumb");
                    activity.userName = doc.getString("user_name");
                    if (TextUtils.isEmpty(activity.userThumb) || "thumb".equals(activity.userThumb)) activity.userThumb = "";
                    if (TextUtils.isEmpty(activity.userName)) activity.userName = "";
                }
                return;
            }
            default:
                if (activity.binding != null) ((FrameLayout) activity.binding.progressLayout).setVisibility(View.GONE);
                activity.setResult(-1);
                activity.finish();
        }
    }
}
