/*
 * Reacts to the end of a delete-account task, and does nothing once the screen is finishing or
 * destroyed. A failure of either task goes to handleDeleteError, and for tag 1 also clears the
 * in-progress state. A successful tag 2 marks the deletion in progress and calls startDeletion.
 * Any other successful tag clears that state, signs out and restarts at the start screen.
 */
package app.delete.callbacks;

import android.content.Intent;

import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

// Delete-account screen: tag 1 = the deletion steps ended (signs out and goes to the start screen), tag 2 = the user
// re-authenticated (starts the deletion)
public final class DeleteCompleteListener implements OnCompleteListener {
    public final DeleteActivity activity;
    public final int tag;

    public DeleteCompleteListener(DeleteActivity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public final void onComplete(Task task) {
        DeleteActivity activity = this.activity;
        if (activity.isFinishing() || activity.destroyed) return;
        if (!task.isSuccessful()) {
            // When re-authentication (tag 2) fails, inProgress is left as it was.
            if (tag == 1) {
                activity.inProgress = false;
                activity.setDeletionInProgress(false);
            }
            activity.handleDeleteError(task.getException());
        } else if (tag == 2) {
            activity.inProgress = true;
            activity.startDeletion();
        } else {
            activity.inProgress = false;
            activity.setDeletionInProgress(false);
            activity.showMessage("Account deleted");
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(activity, StartActivity.class);
            // These flags clear the whole back stack, so Back cannot return to screens of the
            // deleted account.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
