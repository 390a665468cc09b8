/*
 * Runs one write task for the owner: it either builds a Firestore write batch from the stored
 * operation and commits it, or hands the operation and finalizer to the owner's runInBackground.
 * When the commit succeeds, a SuccessDispatcher receives the finalizer; when it fails, a
 * FailureHandler receives the operation and finalizer.
 */
package app.matches.tasks;

import app.chat.handlers.FailureHandler;
import app.listeners.SuccessDispatcher;

import com.google.firebase.firestore.WriteBatch;

public final class BatchTask implements Runnable {
    public final int mode;
    public final ChatController owner;
    public final callbacks.ArgumentHolder operation;
    public final Runnable finalizer;

    /** Tag 0: fill and commit a write batch, other tags: hand the operation to runInBackground */
    public BatchTask(ChatController owner, callbacks.ArgumentHolder operation, Runnable finalizer, int mode) {
        this.mode = mode;
        this.owner = owner; this.operation = operation; this.finalizer = finalizer;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Load state 3 stops the batch before it is built, and the same check in the catch
                // block keeps a retry from being scheduled.
                if (owner.loadState.get() == 3) return;
                // If filling or committing the batch throws, the retry goes through
                // retryWithBackoff with a mode 1 task, which takes the background path instead of
                // building a second batch.
                try {
                    WriteBatch batch = owner.firestore.batch();
                    operation.accept(batch);
                    batch.commit().addOnSuccessListener(new SuccessDispatcher(9, owner, finalizer)).addOnFailureListener(new FailureHandler(owner, operation, finalizer, 1));
                } catch (Exception e) { if (owner.loadState.get() != 3) owner.retryWithBackoff("Batch operation failed", new BatchTask(owner, operation, finalizer, 1)); }
                break;
            case 1: owner.runInBackground(operation, finalizer); break;
            case 2: default:
                owner.runInBackground(operation, finalizer);
                break;
        }
    }
}
