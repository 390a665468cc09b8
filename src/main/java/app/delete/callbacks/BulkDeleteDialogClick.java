/*
 * Dialog button listener for the bulk-delete activity. Mode 0 marks the activity destroyed, clears
 * the in-progress state and closes the activity; every other mode only clears the in-progress
 * state.
 */
package app.delete.callbacks;

import android.content.DialogInterface;

import com.chat.chinadating.Delete.BulkDeleteActivity;

import java.util.List;

public final class BulkDeleteDialogClick implements DialogInterface.OnClickListener {

    public final BulkDeleteActivity activity;
    public final int mode;

    public BulkDeleteDialogClick(BulkDeleteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BulkDeleteActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Setting destroyed first lets checks that read it, such as
                // BulkDeleteTaskContinuation mode 3, see the cancellation before finish runs.
                activity.destroyed = true;
                activity.setDeletionInProgress(false);
                activity.finish();
                return;
            case 1:
                List list = BulkDeleteActivity.CATEGORIES;
                activity.setDeletionInProgress(false);
                return;
            default:
                List list2 = BulkDeleteActivity.CATEGORIES;
                activity.setDeletionInProgress(false);
        }
    }
}
