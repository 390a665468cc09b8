/*
 * Chains the account deletion as Task continuations, one instance per step number. All steps share
 * a DeleteState holding the user ID, the backup of the user document, and whether that document is
 * already deleted. From the category step onward, a failed previous task sends the state and a
 * step-specific message to commitUserUpdates. Step 4 is the default branch, so any other step
 * number is handled the same way.
 */
package app.delete.callbacks;

import app.listeners.DeleteState;

import com.chat.chinadating.Delete.DeleteActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.Map;

import util.CacheUtils;
import util.ResultCollector;

// The steps of deleting the user's own account (DeleteActivity.startDeletion), each run after the previous one:
// 6 keeps a copy of users/{uid}, 0 deletes the user's storage files, 1 the data categories and posts, 2 the user
// document, 3 the sign-in account, 4 drops the copy. A failed step writes the copy back (commitUserUpdates).
// As a TaskSupplier it lists the user's storage folder (retried by the deleter).
public final class DeleteStepContinuation implements Continuation, TaskSupplier {
    public final DeleteActivity activity;
    public final DeleteState state;
    public final int step;

    public DeleteStepContinuation(DeleteActivity activity, DeleteState state, int step) {
        this.activity = activity;
        this.state = state;
        this.step = step;
    }

    @Override
    public final Task get() {
        // Lists everything under the folder named by the user ID, and SignInResultHandler kind 0
        // continues with the listing.
        return activity.storage.getReference().child(state.userId).listAll()
                .continueWithTask(new SignInResultHandler(activity, 0));
    }

    @Override
    public final Object then(Task task) {
        DeleteActivity a = activity;
        // Being destroyed stops every step. Pausing stops every step except 4, so the final
        // cleanup still runs when the screen goes to the background.
        if (a.destroyed || (a.paused && step != 4)) return CacheUtils.failedTask("Operation cancelled");
        switch (step) {
            case 6: {
                if (task.isSuccessful() && ((DocumentSnapshot) task.getResult()).exists()) {
                    Map<String, Object> data = ((DocumentSnapshot) task.getResult()).getData();
                    state.backupData = data;
                    // An empty or null map counts as a failure, so the later deleting steps never
                    // run without a copy that can be written back.
                    if (data == null || data.isEmpty()) return CacheUtils.failedTask("Backup verification failed - no data");
                    return Tasks.forResult(null);
                }
                return CacheUtils.failedTask("User document not found");
            }
            case 0:
                if (!task.isSuccessful())
                    return Tasks.forException(task.getException() != null ? task.getException() : new Exception("Backup failed"));
                // Step 5 is never run as a continuation here; its get() is the supplier that the
                // deleter calls again for each storage retry.
                return a.deleter.recover("storage", new DeleteStepContinuation(a, state, 5));
            case 1: {
                if (!task.isSuccessful()) return a.commitUserUpdates(state, "Storage deletion failed", task.getException());
                ArrayList<Task<?>> tasks = new ArrayList<>();
                for (String key : DeleteActivity.CATEGORIES) tasks.add(a.deleter.deleteCategory(key));
                tasks.add(a.deleter.deleteCategory("posts"));
                // whenAllComplete waits for every category delete, including failed ones, before
                // ResultCollector kind 5 runs.
                return Tasks.whenAllComplete(tasks).continueWith(new ResultCollector(5));
            }
            case 2:
                if (!task.isSuccessful()) return a.commitUserUpdates(state, "Subcollections deletion failed", task.getException());
                return a.firestore.collection("users").document(state.userId).delete();
            case 3:
                if (!task.isSuccessful()) return a.commitUserUpdates(state, "Main document deletion failed", task.getException());
                // This is set before the account delete, so a failure in the final step still
                // records that the document is already gone.
                state.documentDeleted = true;
                return a.currentUser.delete();
            default:
                if (!task.isSuccessful()) return a.commitUserUpdates(state, "Auth account deletion failed", task.getException());
                state.backupData = null;
                state.documentDeleted = false;
                return Tasks.forResult(null);
        }
    }
}
