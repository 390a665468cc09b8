/*
 * Failure callback for PasswordActivity tasks, with mode choosing the reaction. Mode 0, and any
 * mode other than 0 or 1, posts a PasswordResultRunnable (mode 0 or 2 respectively) to the
 * activity's UI thread. Mode 1 instead dismisses the dialog and shows a toast at once on the
 * calling thread.
 */
package app.chat.handlers;

import com.chat.chinadating.Settings.PasswordActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class PasswordFailureHandler implements OnFailureListener {

    public final int mode;
    public final PasswordActivity activity;

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 0:
                int errorCode = PasswordActivity.REQUEST_CODE;
                activity.getClass();
                activity.runOnUiThread(new PasswordResultRunnable(activity, 0));
                break;
            case 1:
                int code2 = PasswordActivity.REQUEST_CODE;
                activity.dismissDialog();
                activity.showToast(2131886292);
                break;
            default:
                int code3 = PasswordActivity.REQUEST_CODE;
                activity.getClass();
                activity.runOnUiThread(new PasswordResultRunnable(activity, 2));
                break;
        }
    }

    public PasswordFailureHandler(PasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
