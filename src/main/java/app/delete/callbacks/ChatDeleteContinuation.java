/*
 * Continues a paged collection delete once a write batch commits. As a TaskSupplier it starts one
 * page using the stored count and key. Mode 0 first returns a failed task if either cancellation
 * check is set. In both modes a retryable failure is retried through recover and any other failure
 * is passed on. On success the key is marked done and deleteBatch is called again for the next
 * page.
 */
package app.delete.callbacks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;

import data.AppDatabase;

import util.CacheUtils;

public final class ChatDeleteContinuation implements Continuation, TaskSupplier {

    public final AppDatabase repository;
    public final String key;
    public final CollectionReference collection;
    public final int count;
    public final int mode;

    /**
     * Mode 2 constructor; then takes its default branch for mode 2, and get ignores mode.
     */
    public ChatDeleteContinuation(int count, AppDatabase repository, CollectionReference collection, String key) {
        this.mode = 2;
        this.repository = repository;
        this.collection = collection;
        this.count = count;
        this.key = key;
    }

    public ChatDeleteContinuation(AppDatabase repository, String str, CollectionReference collectionReference, int i, int i2) {
        this.mode = i2;
        this.repository = repository;
        this.key = str;
        this.collection = collectionReference;
        this.count = i;
    }

    @Override
    public Task get() {
        // Uses the stored count as the batch size, unlike CollectionRetrySupplier, which asks
        // batchSizeFor(key).
        return repository.deleteBatch(this.collection, this.count, this.key);
    }

    @Override
    public Object then(Task task) {
        switch (mode) {
            case 0:
                AppDatabase repo = this.repository;
                if (((CancellationCheck) repo.stopCheck).get() || ((CancellationCheck) repo.abortCheck).get()) {
                    return CacheUtils.failedTask("Operation cancelled");
                }
                if (!task.isSuccessful()) {
                    // Retries go through CollectionRetrySupplier mode 0; a non-retryable failure
                    // is returned unchanged.
                    return AppDatabase.isRetryable(task.getException()) ? repo.recover(key, new CollectionRetrySupplier(0, repo, collection, key)) : task;
                }
                // markDone(key, true) runs after every committed page, not only the last one.
                repo.markDone(key, true);
                return repo.deleteBatch(collection, count, key);
            default:
                AppDatabase repo2 = this.repository;
                repo2.getClass();
                if (!task.isSuccessful()) {
                    return AppDatabase.isRetryable(task.getException()) ? repo2.recover(key, new CollectionRetrySupplier(1, repo2, collection, key)) : task;
                }
                repo2.markDone(key, true);
                return repo2.deleteBatch(collection, count, key);
        }
    }
}
