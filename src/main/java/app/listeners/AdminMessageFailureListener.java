package app.listeners;

import android.widget.ImageButton;

import com.chat.chinadating.Reports.AdminMessageActivity;
import com.google.android.gms.tasks.OnFailureListener;

// Failure listeners merged by R8 (activity, kind) of the admin chat: 0 = a message could not be sent, 3 = the image's download address could not be read
public final class AdminMessageFailureListener implements OnFailureListener {
    public final AdminMessageActivity activity;
    public final int kind;

    public AdminMessageFailureListener(AdminMessageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        AdminMessageActivity activity = this.activity;
        activity.busy.set(false);
        if (!activity.isUnusable()) {
            ((ImageButton) activity.binding.sendButton).setEnabled(true);
        }
        activity.showToast(kind == 0 ? "Failed to send message" : "Failed to send image");
    }
}
