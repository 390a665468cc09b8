package app.listeners;

import android.view.View;

/* Library code (imports used only by the library code below): out of the build, see README.
import alert.AlertDialogParams;
*/
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import app.chat.handlers.AlertDialogBuilder;
import androidx.appcompat.app.AlertDialog;

/**
 * kind 0 closes the screen; any other kind asks before deleting every reported comment.
 */
public final class ReportedCommentsClickListener implements View.OnClickListener {

    public final int kind;
    public final ReportedCommentsActivity activity;

    public ReportedCommentsClickListener(ReportedCommentsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ReportedCommentsActivity activity = this.activity;

        switch (kind) {
            case 0: {
                activity.finish();
                break;
            }

            default: {
                // Shows no dialog for a screen that is not active.
                if (!activity.isActive())
                    return;

                // Stops a second confirmation while a delete is still pending.
                if (activity.pending.get())
                    return;

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity);
                /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setMessage/setIcon): out of the build, see README.
                AlertDialogParams params =
                        (AlertDialogParams) builder.params;

                params.title = "Delete All Reports";
                params.message = "Delete ALL reported comments? This cannot be undone.";
                params.iconId = android.R.drawable.ic_dialog_alert;
                */


                builder.setTitle("Delete All Reports");
                builder.setMessage("Delete ALL reported comments? This cannot be undone.");
                builder.setIcon(android.R.drawable.ic_dialog_alert);

                // The confirmed delete runs in ActionClickListener kind 0.
                builder.setPositiveButton(
                        "DELETE ALL",
                        new ActionClickListener(activity, 0)
                );

                // A null listener just dismisses the dialog and deletes nothing.
                builder.setNegativeButton("Cancel", null);

                builder.show();
                break;
            }
        }
    }
}
