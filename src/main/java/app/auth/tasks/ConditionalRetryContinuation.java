/*
 * Continuation that reads an Integer task result and, when the platform check passes and the value
 * is 402, dispatches the stored intent again with its context and retry flag and returns that new
 * chained task; every other case returns the original task itself.
 */
package app.auth.tasks;

import android.content.Context;
import android.content.Intent;

import app.executors.processNicknamesFile;
import app.listeners.FactoryHolder;
import app.util.ApiLevel;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ConditionalRetryContinuation implements Continuation {
    public final Context context;
    public final Intent intent;
    public final boolean retryOnExpired;

    public ConditionalRetryContinuation(Context context, Intent intent, boolean retryOnExpired) {
        this.context = context;
        this.intent = intent;
        this.retryOnExpired = retryOnExpired;
    }

    @Override
    public final Object then(Task task) {
        // On result 402, hand the intent to the dispatcher again
        if (ApiLevel.isRecent() && ((Integer) task.getResult()).intValue() == 402) {
            return IntentDispatcher.dispatch(this.context, this.intent, this.retryOnExpired)
                    .continueWith(new processNicknamesFile(),
                            new FactoryHolder(21));
        }
        return task;
    }
}
