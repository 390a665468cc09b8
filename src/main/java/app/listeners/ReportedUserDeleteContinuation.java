/*
 * Provides a Tasks continuation that deletes a Firebase Storage folder tree, and a
 * CancellationCheck that reports the paused or destroyed flag of a ReportedUserDelete, chosen by
 * the index. The continuation takes a listAll result, deletes each file and continues each
 * subfolder's own listAll with a DispatchCallback. It then waits for all of those tasks, and a
 * failed listing yields a completed null task, so the chain goes on.
 */
package app.listeners;

import app.delete.callbacks.CancellationCheck;
import com.chat.chinadating.Reports.ReportedUserDelete;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class ReportedUserDeleteContinuation
implements Continuation,
CancellationCheck {
    public final int index;
    public final ReportedUserDelete delete;

    public ReportedUserDeleteContinuation(ReportedUserDelete reportedUserDelete, int n) {
        this.index = n;
        this.delete = reportedUserDelete;
    }

    @Override
    public boolean get() {
        // Index 1 reports destroyed and any other index reports paused; then ignores the index.
        switch (this.index) {
            case 1:
                return this.delete.destroyed;
            default:
                return this.delete.paused;
        }
    }

    @Override
    public Object then(Task task) {
        ReportedUserDelete delete = this.delete;
        Task next;
        // A failed listing ends this level with a successful null result instead of passing the
        // failure along.
        if (!task.isSuccessful()) {
            next = Tasks.forResult(null);
        } else {
            ArrayList tasks = new ArrayList<>();
            com.google.firebase.storage.ListResult result = (com.google.firebase.storage.ListResult) task.getResult();
            for (com.google.firebase.storage.StorageReference ref : result.getItems()) {
                tasks.add(ref.delete());
            }
            for (com.google.firebase.storage.StorageReference ref : result.getPrefixes()) {
                tasks.add(ref.listAll().continueWithTask(new DispatchCallback(2, delete, ref)));
            }
            // whenAllComplete waits for every file delete and subfolder task whether each succeeds
            // or fails, so one failure does not cut the rest short; FactoryHolder(6) maps the
            // combined result.
            next = Tasks.whenAllComplete(tasks).continueWith(new FactoryHolder(6));
        }
        return next;
    }
}
