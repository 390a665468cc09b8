/*
 * Runnable run on PasswordActivity's UI thread that dismisses the activity's dialog and shows one
 * of three toasts picked by mode; mode 1 also starts AccountSettings through the activity's
 * reauthLauncher.
 */
package app.chat.handlers;

import android.content.Intent;

import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.PasswordActivity;

public final class PasswordResultRunnable implements Runnable {

    public final int mode;
    public final PasswordActivity activity;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int code = PasswordActivity.REQUEST_CODE;
                // Every mode dismisses the dialog first, so it is gone before the toast appears.
                activity.dismissDialog();
                activity.showToast(2131886735);
                break;
            case 1:
                int code2 = PasswordActivity.REQUEST_CODE;
                activity.dismissDialog();
                activity.showToast(2131886736);
                Intent intent = new Intent(activity, AccountSettings.class)
                        .addFlags(67108864);
                activity.reauthLauncher.launch(intent);
                break;
            default:
                int code3 = PasswordActivity.REQUEST_CODE;
                activity.dismissDialog();
                activity.showToast(2131886734);
        }
    }

    public PasswordResultRunnable(PasswordActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
