package app.listeners;

import com.chat.chinadating.Reports.ReportedUserDelete;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** R8-merged OnCompleteListener (Object target, int kind): 0 = ReportedUserDelete's deletion steps ended. Areas add their kinds. */
public final class TaskResultListener implements OnCompleteListener {
    public final Object target;
    public final int kind;

    public TaskResultListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0: {
                ReportedUserDelete activity = (ReportedUserDelete) this.target;
                activity.deleting = false;
                activity.setDeletionInProgress(false);
                if (activity.destroyed || activity.isFinishing()) {
                    return;
                }
                if (task.isSuccessful()) {
                    activity.showToast("User deleted");
                    activity.finish();
                } else {
                    Exception e = task.getException();
                    activity.showToast(e != null && e.getMessage() != null ? e.getMessage() : "Deletion failed");
                }
                return;
            }
            default:
                return;
        }
    }
}
