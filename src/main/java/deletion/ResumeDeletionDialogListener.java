package deletion;

import android.content.DialogInterface;

import com.chat.chinadating.Delete.DeleteActivity;

// The "Incomplete Deletion" dialog of DeleteActivity: 0 Continue, 1 Cancel. As in the bulk screen's dialog
// (app.delete.callbacks.BulkDeleteDialogClick), both clear the interrupted-deletion flag; the user deletes again
// from the screen.
public final class ResumeDeletionDialogListener implements DialogInterface.OnClickListener {
    public final DeleteActivity activity;
    public final int mode;

    public ResumeDeletionDialogListener(DeleteActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setDeletionInProgress(false);
    }
}
