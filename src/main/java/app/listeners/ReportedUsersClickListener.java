package app.listeners;

import android.view.View;

/* Library code (imports used only by the library code below): out of the build, see README.
import alerts.AlertDialogParams;
*/
import com.chat.chinadating.Reports.ReportedUsersActivity;
import app.chat.handlers.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

/**
 * Kind 0 closes the screen. Any other kind asks for confirmation before deleting every reported
 * user.
 */
public final class ReportedUsersClickListener implements View.OnClickListener {
    public final int kind;
    public final ReportedUsersActivity activity;

    public ReportedUsersClickListener(ReportedUsersActivity reportedUsersActivity, int i) {
        this.kind = i;
        this.activity = reportedUsersActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ReportedUsersActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                int HIGHLIGHT_START_COLOR = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                activity.finish();
                return;
            default:
                int HIGHLIGHT_START_COLOR2 = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                // Nothing happens if the activity is no longer alive or a refresh is running, so
                // the dialog cannot be opened mid-refresh.
                if (activity.isAlive()) {
                    if (activity.refreshing.get()) {
                        return;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setMessage/setIcon): out of the build, see README.
                    AlertDialogParams alertDialogParams = (AlertDialogParams) alertDialogBuilder.params;
                    alertDialogParams.title = "Delete All Reports";
                    alertDialogParams.message = "Delete ALL reported users? This cannot be undone.";
                    alertDialogParams.iconId = android.R.drawable.ic_dialog_alert;
                    */
                    alertDialogBuilder.setTitle("Delete All Reports");
                    alertDialogBuilder.setMessage("Delete ALL reported users? This cannot be undone.");
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    // The deletion runs only from the positive button, through ActionClickListener
                    // kind 2. Cancel passes null and only dismisses the dialog.
                    alertDialogBuilder.setPositiveButton("DELETE ALL", new ActionClickListener(activity, 2));
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.show();
                    return;
                }
                return;
        }
    }
}
