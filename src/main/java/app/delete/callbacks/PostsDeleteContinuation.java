/*
 * Drives deletion of a posts query page by page. Mode 0 takes a query result and stops on
 * cancellation. A non-empty page is deleted in one write batch, with a mode 1 instance chained
 * after it; an empty page marks "posts" done, and a retryable query failure goes to recover. Mode
 * 1 runs after the commit. A success marks progress and calls deleteAll with the same count and
 * key for the next page, a retryable failure goes to recover, and any other failure is passed on.
 */
package app.delete.callbacks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import data.AppDatabase;

import util.CacheUtils;

public final class PostsDeleteContinuation implements Continuation {

    public final AppDatabase repository;
    /**
     * Passed to deleteAll and CollectionQuerySupplier as the collection name, while progress is
     * always recorded under "posts".
     */
    public final String key;
    public final int count;
    public final int mode;

    public PostsDeleteContinuation(AppDatabase repository, String key, int count, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.key = key;
        this.count = count;
    }

    @Override
    public final Object then(Task task) {
        switch (mode) {
            case 0:
                AppDatabase repo = this.repository;
                if (((CancellationCheck) repo.stopCheck).get() || ((CancellationCheck) repo.abortCheck).get()) {
                    return CacheUtils.failedTask("Operation cancelled");
                }
                if (task.isSuccessful()) {
                    QuerySnapshot querySnapshot = (QuerySnapshot) task.getResult();
                    if (!querySnapshot.isEmpty()) {
                        WriteBatch batch = ((FirebaseFirestore) repo.firestore).batch();
                        for (DocumentSnapshot doc : querySnapshot.getDocuments()) {
                            batch.delete(doc.getReference());
                        }
                        return batch.commit().continueWithTask(new PostsDeleteContinuation(repo, key, count, 1));
                    }
                    repo.markDone("posts", true);
                } else {
                    Exception exception = task.getException();
                    if (AppDatabase.isRetryable(exception)) {
                        // Retries with a mode 1 supplier, which re-queries using
                        // batchSizeFor("posts") rather than count.
                        return repo.recover("posts", new CollectionQuerySupplier(repo, key, 1));
                    }
                    return Tasks.forException(exception);
                }
                // Only the empty-page case reaches here, ending the chain with a null result.
                return Tasks.forResult(null);
            default:
                AppDatabase repo2 = this.repository;
                // Mode 1 does not check cancellation itself; the mode 0 step that follows the next
                // query does.
                if (!task.isSuccessful() && !AppDatabase.isRetryable(task.getException())) {
                    return Tasks.forException(task.getException());
                }
                if (task.isSuccessful()) {
                    repo2.markDone("posts", true);
                    return repo2.deleteAll(count, key);
                }
                return repo2.recover("posts", new CollectionQuerySupplier(repo2, key, 0));
        }
    }
}
