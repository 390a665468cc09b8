/*
 * Runs AdminMessageActivity work posted for later, chosen by kind: reload the messages, set up the
 * adapter, or, for any other kind, close the loading dialog.
 */
package app.listeners;

import com.chat.chinadating.Reports.AdminMessageActivity;

/** AdminMessageActivity's posted work: 0 retry loading the messages, 1 set the adapter up, 2 dismiss the loading dialog. */
public final class AdminMessageRunnable implements Runnable {
    public final AdminMessageActivity activity;
    public final int kind;

    public AdminMessageRunnable(AdminMessageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AdminMessageActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.loadMessages();
                return;
            case 1:
                activity.setupAdapter();
                return;
            default:
                // The null and isShowing checks make this harmless when the dialog was never
                // created or has already been dismissed.
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                return;
        }
    }
}
