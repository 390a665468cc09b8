package app.chat.handlers;

import androidx.activity.result.ActivityResultCallback;

/**
 * R8-merged screen callback (Object activity, int kind): 1 AdminMessageActivity (the activity-result callback of its
 * launcher; the screen reads no result), 2 ReportedUsersActivity (ReportAdapter / UserViewHolder back-reference).
 */
public final class AccountBinding implements ActivityResultCallback {
    public final Object activity;
    public final int kind;

    public AccountBinding(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
    }
}
