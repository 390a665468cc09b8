/*
 * Handles a task's completion, with kind choosing the reaction: a user deletion ended, a task
 * leaves a pending set, an e-mail sign-in ended, or an e-mail account was created. Each case runs
 * on both success and failure and checks the outcome itself. Any other kind returns without doing
 * anything.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportedUserDelete;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/** R8-merged OnCompleteListener (Object target, int kind): 0 = ReportedUserDelete's deletion steps ended, 1 = a task of
 *  the settings screen ended: it leaves the screen's pending set. Areas add their kinds. */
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
                // Clears the in-progress state before the lifecycle check, so it is reset even
                // when the screen is going away.
                activity.deleting = false;
                activity.setDeletionInProgress(false);
                // Once the activity is destroyed or finishing, no toast is shown and finish is not
                // called.
                if (activity.destroyed || activity.isFinishing()) {
                    return;
                }
                if (task.isSuccessful()) {
                    activity.showToast("User deleted");
                    activity.finish();
                } else {
                    Exception e = task.getException();
                    // Falls back to "Deletion failed" when there is no exception or the exception
                    // has no message.
                    activity.showToast(e != null && e.getMessage() != null ? e.getMessage() : "Deletion failed");
                }
                return;
            }
            case 1:
                ((java.util.Set) this.target).remove(task);
                return;
            case 2: {
                // LoginActivity: signed in with e-mail and password -> MainActivity; else the error is shown
                com.chat.chinadating.Start.LoginActivity login = (com.chat.chinadating.Start.LoginActivity) this.target;
                // The progress bar is hidden on both outcomes, before the branch.
                login.binding.progressBar.setVisibility(android.view.View.GONE);
                if (task.isSuccessful()) {
                    login.startActivity(new android.content.Intent(login, com.chat.chinadating.Main.MainActivity.class).addFlags(268468224));
                    login.finish();
                } else {
                    android.widget.Toast.makeText(login, task.getException().getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 10: {
                // AccountFragment: the e-mail account is made -> the profile steps (gender, birthday, name, photo)
                app.ui2.AccountFragment fragment = (app.ui2.AccountFragment) this.target;
                fragment.hideProgress();
                if (!task.isSuccessful()) {
                    fragment.showError(task.getException().getMessage());
                } else if (fragment.isAdded()) {
                    android.app.Activity activity = fragment.requireActivity();
                    activity.startActivity(new android.content.Intent(activity, com.chat.chinadating.Register.RegistrationIntroActivity.class).putExtra("extra_google_flow", true));
                    activity.finish();
                }
                return;
            }
            default:
                return;
        }
    }
}
