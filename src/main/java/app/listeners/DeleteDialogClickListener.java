/*
 * Handles the buttons of the delete-user dialog: mode 0 starts the deletion when a target user id
 * is set, and any other mode, or a missing id, just clears the in-progress flag.
 */
package app.listeners;

import android.content.DialogInterface;

import com.chat.chinadating.Reports.ReportedUserDelete;

public final class DeleteDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final ReportedUserDelete owner;

    public DeleteDialogClickListener(ReportedUserDelete owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReportedUserDelete reportedUserDelete = this.owner;
        // The clicked button index is ignored; the branch depends only on the mode given at
        // construction.
        switch (mode) {
            case 0:
                if (reportedUserDelete.targetUserId != null) {
                    reportedUserDelete.deleteUser();
                    return;
                } else {
                    reportedUserDelete.setDeletionInProgress(false);
                    return;
                }
            default:
                reportedUserDelete.setDeletionInProgress(false);
                return;
        }
    }
}
