/*
 * Two-step completion listener for deleting one category. Mode 0 runs when an earlier task
 * finishes. If that task succeeded and the activity is not paused, it marks the key pending,
 * counts one more active operation and starts deleteCategory. It then chains a mode 1 instance,
 * which lowers the count and reports the outcome.
 */
package app.delete.callbacks;

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public final class BulkDeleteItemListener implements OnCompleteListener {

    public final BulkDeleteActivity activity;
    public final String key;
    public final int mode;

    public BulkDeleteItemListener(BulkDeleteActivity activity, String key, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onComplete(Task task) {
        String key = this.key;
        BulkDeleteActivity activity = this.activity;
        switch (mode) {
            case 0:
                List list = BulkDeleteActivity.CATEGORIES;
                activity.getClass();
                // A paused activity takes the failure path too, so handleAuthError may receive
                // null from getException when the task itself succeeded.
                if (task.isSuccessful() && !activity.paused) {
                    activity.pendingResults.put(key, Boolean.TRUE);
                    activity.activeCount.incrementAndGet();
                    activity.setRowStatus(-256, key, "Deleting...");
                    activity.deleter.deleteCategory(key).addOnCompleteListener(new BulkDeleteItemListener(activity, key, 1));
                    return;
                }
                activity.handleAuthError(task.getException());
                return;
            default:
                // Runs on every completion, success or failure, so each increment made in mode 0
                // is balanced.
                activity.activeCount.decrementAndGet();
                boolean z2 = task.isSuccessful();
                // Falls back to "Unknown error" when a failed task carries no exception.
                String string = z2 ? "Deleted successfully" : task.getException() != null ? task.getException().getMessage() : "Unknown error";
                activity.onDeleteResult(key, string, z2);
        }
    }
}
