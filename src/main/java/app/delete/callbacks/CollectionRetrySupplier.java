/*
 * Supplies a retry of one delete batch for a collection, with the size recomputed through
 * batchSizeFor(key) on each call rather than carried over. Every mode makes the same call;
 * ChatDeleteContinuation creates modes 0 and 1, and BatchDeleteContinuation creates mode 2.
 */
package app.delete.callbacks;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;

import data.AppDatabase;

public final class CollectionRetrySupplier implements TaskSupplier {

    public final AppDatabase repository;
    public final CollectionReference collection;
    public final String key;
    public final int mode;

    public CollectionRetrySupplier(int mode, AppDatabase repository, CollectionReference collection, String key) {
        this.mode = mode;
        this.repository = repository;
        this.collection = collection;
        this.key = key;
    }

    @Override
    public final Task get() {
        switch (mode) {
            case 0:
                AppDatabase repo = this.repository;
                String key = this.key;
                // The key serves both as the label passed to deleteBatch and as the lookup for the
                // batch size.
                return repo.deleteBatch(collection, repo.batchSizeFor(key), key);
            case 1:
                AppDatabase repo2 = this.repository;
                String key2 = this.key;
                return repo2.deleteBatch(collection, repo2.batchSizeFor(key2), key2);
            default:
                AppDatabase repo3 = this.repository;
                String key3 = this.key;
                return repo3.deleteBatch(collection, repo3.batchSizeFor(key3), key3);
        }
    }
}
