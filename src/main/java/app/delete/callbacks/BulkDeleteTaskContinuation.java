/*
 * Serves two roles for the bulk-delete activity. As a CancellationCheck it reports destroyed in
 * mode 3 and paused in every other mode. As a Continuation it ignores the incoming task and
 * reloads the current user in every mode, so the chain waits on that reload.
 */
package app.delete.callbacks;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class BulkDeleteTaskContinuation implements Continuation, CancellationCheck {

    public final BulkDeleteActivity activity;
    public final int mode;

    public BulkDeleteTaskContinuation(BulkDeleteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean get() {
        switch (mode) {
            case 3:
                return activity.destroyed;
            default:
                return activity.paused;
        }
    }

    @Override
    public Object then(Task task) {
        switch (mode) {
            case 0:
                // The earlier task's result and failure are not inspected; the reload runs either
                // way.
                return activity.currentUser.reload();
            case 1:
                return activity.currentUser.reload();
            default:
                return activity.currentUser.reload();
        }
    }
}
