package app.listeners;

import android.view.View;

import app.chat.handlers.AlertDialogBuilder;
/* Library code (imports used only by the library code below): out of the build, see README.
import app.dialog.DialogParams;
*/
import androidx.appcompat.app.AlertDialog;
import com.chat.chinadating.Reports.ClearReportsClickListener;
import com.chat.chinadating.Reports.ReportedPostsActivity;

/**
 * type 0 closes the activity. Any other type asks for confirmation before deleting all reported
 * posts.
 */
public final class ReportedPostsClickListener implements View.OnClickListener {

    public final ReportedPostsActivity activity;
    public final int type;

    public ReportedPostsClickListener(ReportedPostsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View clickView) {
        switch (type) {
            case 0:
                activity.finish();
                return;
            default:
                // The dialog appears only while the activity is alive and no load is running;
                // otherwise the click does nothing.
                if (activity.isAlive() && !activity.loadInProgress.get()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setMessage/setIcon): out of the build, see README.
                    DialogParams params = (DialogParams) builder.params;
                    params.title = "Delete All Posts";
                    params.message = "Delete ALL reported posts? This cannot be undone.";
                    params.iconId = android.R.drawable.ic_dialog_alert;
                    */
                    builder.setTitle("Delete All Posts");
                    builder.setMessage("Delete ALL reported posts? This cannot be undone.");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    // ClearReportsClickListener runs only from the positive button. Cancel has no
                    // listener and just dismisses the dialog.
                    builder.setPositiveButton("DELETE ALL", new ClearReportsClickListener(activity));
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return;
                }
                return;
        }
    }
}
