/*
 * Reports a failed upload or post write of SubmitActivity: it hides the progress overlay, then
 * shows a short toast chosen by kind.
 */
package listeners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.R;
import com.google.android.gms.tasks.OnFailureListener;

/** SubmitActivity's failures: 0 = the photo upload, 1 = the post write. The screen stays open to try again. */
public final class SubmitFailureListener implements OnFailureListener {
    public final SubmitActivity activity;
    public final int kind;

    public SubmitFailureListener(SubmitActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception error) {
        SubmitActivity activity = this.activity;
        // The overlay is hidden before the finishing check, so it clears even when no toast
        // follows. Kind 0 picks the upload message, and any other kind picks the post message.
        if (activity.binding != null) ((FrameLayout) activity.binding.progressLayout).setVisibility(View.GONE);
        if (activity.isFinishing()) return;
        Toast.makeText(activity, kind == 0 ? R.string.submit_upload_failed : R.string.submit_post_failed, Toast.LENGTH_SHORT).show();
    }
}
