package app.listeners;

import android.view.View;

import app.chat.handlers.AlertDialogBuilder;
/* Library code (imports used only by the library code below): out of the build, see README.
import dialog.AlertDialogParams;
*/
import androidx.appcompat.app.AlertDialog;

import com.chat.chinadating.Reports.SupportActivity;

/**
 * kind 0 closes the support screen. Any other kind asks for confirmation before deleting all
 * support requests.
 */
public final class SupportClickListener implements View.OnClickListener {
    public final int kind;
    public final SupportActivity activity;

    public SupportClickListener(SupportActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        SupportActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                activity.finish();
                return;
            }
            default: {
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                // No dialog is shown while the screen is inactive or a page is still loading, so a
                // bulk delete cannot start in the middle of a load.
                if (!activity.isActive() || activity.loadingMore.get()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                /* Library code (appcompat, inlined bodies of the AlertDialog.Builder setters): out of the build, see README.
                AlertDialogParams params = (AlertDialogParams) builder.params;
                params.title = "Delete All Support Requests";
                params.message = "Delete ALL support requests? This cannot be undone.";
                params.iconId = android.R.drawable.ic_dialog_alert;
                */
                builder.setTitle("Delete All Support Requests");
                builder.setMessage("Delete ALL support requests? This cannot be undone.");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // Only the positive button starts the delete, through ActionClickListener step 3.
                // Cancel has no listener and just closes the dialog.
                builder.setPositiveButton("DELETE ALL", new ActionClickListener(activity, 3));
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return;
            }
        }
    }
}
