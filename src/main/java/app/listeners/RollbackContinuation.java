/*
 * Turns the end of a rollback into a failed task that reports both the original failure and
 * whether the rollback worked. Both modes behave the same.
 */
package app.listeners;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import util.CacheUtils;

public final class RollbackContinuation implements Continuation {

    public final int mode;
    public final String message;
    public final Exception cause;


    public RollbackContinuation( String str, Exception exc, int i) {
        this.mode = i;
        this.message = str;
        this.cause = exc;
    }

    @Override
    public final Object then(Task task) {
        Exception exc = this.cause;
        String str = this.message;
        switch (mode) {
            case 0:

                // The suffix depends only on whether the rollback task succeeded: with the message
                // "Storage deletion failed" and a successful rollback, the text is built from that
                // message and " (rollback completed)".
                String k = task.isSuccessful() ? CacheUtils.concat(str, " (rollback completed)") : CacheUtils.concat(str, " (rollback also failed)");
                Exception exc2 = exc;
                // A null cause is replaced, so the returned exception always carries a cause.
                if (exc == null) {
                    exc2 = new Exception("Unknown error");
                }
                return Tasks.forException(new Exception(k, exc2));
            default:

                String k2 = task.isSuccessful() ? CacheUtils.concat(str, " (rollback completed)") : CacheUtils.concat(str, " (rollback also failed)");
                Exception exc3 = exc;
                if (exc == null) {
                    exc3 = new Exception("Unknown error");
                }
                return Tasks.forException(new Exception(k2, exc3));
        }
    }
}
