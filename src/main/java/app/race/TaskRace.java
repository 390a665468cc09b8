/*
 * Joins two Play services tasks into one returned task by attaching the same continuation to both
 * on a shared executor.
 */
package app.race;

import app.fileloader.ExecutorHelper;

import app.listeners.PopupMenuItemClick;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TaskRace {

	public static final ExecutorHelper directExecutor = new ExecutorHelper();

	// Both tasks feed the same continuation, which settles the shared completion source.
	public static Task firstCompleted(Task t1, Task t2) {
		CancellationTokenSource token = new CancellationTokenSource();
		// Tying the completion source to the token means cancelling that token also cancels the
		// returned task.
		TaskCompletionSource src = new TaskCompletionSource<>(token.getToken());
		// Starts false and is shared by both continuations through the single instance below.
		AtomicBoolean callbacked = new AtomicBoolean(false);
		PopupMenuItemClick cont = new PopupMenuItemClick(src, callbacked, token, 6);
		t1.continueWithTask(directExecutor, cont);
		t2.continueWithTask(directExecutor, cont);
		// Callers get the combined task, never t1 or t2 themselves.
		return src.getTask();
	}
}
