/*
 * Handles the two buttons of ReportedUserDelete: kind 0 closes the screen, and any other kind
 * starts the deletion.
 */
package app.listeners;

import android.view.View;

import com.chat.chinadating.Reports.ReportedUserDelete;

/** ReportedUserDelete's buttons: 0 the cancel text (closes the screen), 1 the delete button (runs the deletion once). */
public final class DeleteButtonClickListener implements View.OnClickListener {
    public final ReportedUserDelete activity;
    public final int kind;

    public DeleteButtonClickListener(ReportedUserDelete activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        ReportedUserDelete activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            default:
                // deleting is set before deleteUser runs, so a second tap during the deletion is
                // ignored; with no target id the tap does nothing.
                if (!activity.deleting && activity.targetUserId != null) {
                    activity.deleting = true;
                    activity.deleteUser();
                }
                return;
        }
    }
}
