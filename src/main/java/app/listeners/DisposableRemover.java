/*
 * Completion handler for ResetActivity's reset-mail request: on success it shows a long toast and
 * closes the screen; on failure it shows the exception's message.
 */
package app.listeners;

import android.widget.Toast;

import com.chat.chinadating.Start.ResetActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Completion listeners merged by R8 (owner, kind): 3 = the password-reset mail was sent (ResetActivity closes) or failed
public final class DisposableRemover implements OnCompleteListener {
    public final Object owner;
    public final int kind;

    public DisposableRemover(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        // owner is cast to ResetActivity whatever the kind.
        ResetActivity activity = (ResetActivity) owner;
        if (task.isSuccessful()) {
            Toast.makeText(activity, "Password reset link sent to your email", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            Exception e = task.getException();
            // Falls back to fixed text when the failed task carries no exception.
            Toast.makeText(activity, e != null ? e.getMessage() : "Failed to send reset email", Toast.LENGTH_SHORT).show();
        }
    }
}
