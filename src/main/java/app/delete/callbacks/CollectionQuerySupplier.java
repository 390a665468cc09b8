/*
 * Supplies a fresh delete-all task for a named collection. The batch size in both modes comes from
 * batchSizeFor("posts"). PostsDeleteContinuation hands it to recover to retry a posts delete.
 */
package app.delete.callbacks;

import com.google.android.gms.tasks.Task;

import data.AppDatabase;

public final class CollectionQuerySupplier implements TaskSupplier {

    public final AppDatabase repository;
    public final String collectionName;
    public final int mode;

    public CollectionQuerySupplier(AppDatabase repository, String collectionName, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.collectionName = collectionName;
    }

    @Override
    public final Task get() {
        switch (mode) {
            case 0:
                AppDatabase repo = this.repository;
                return repo.deleteAll(repo.batchSizeFor("posts"), collectionName);
            default:
                AppDatabase repo2 = this.repository;
                return repo2.deleteAll(repo2.batchSizeFor("posts"), collectionName);
        }
    }
}
