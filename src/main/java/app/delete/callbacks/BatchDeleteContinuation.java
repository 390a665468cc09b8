/*
 * Continuation steps in a paged Firestore collection purge. In mode 1 it takes a query result for
 * a collection. A failure is retried through recover or passed on, and an empty result marks the
 * key done. Otherwise the page is deleted in one write batch; when the path is the user's own
 * chats collection, each document's nested chats collection is cleared first. Mode 0 then deletes
 * those parent chat documents. Both modes return a failed task as soon as either cancellation
 * check on the repository reports true, and hand the committed batch to ChatDeleteContinuation to
 * continue.
 */
package app.delete.callbacks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import data.AppDatabase;

import util.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public final class BatchDeleteContinuation implements Continuation {

    public final AppDatabase repository;
    public final String key;
    /**
     * Holds a String collection path in mode 1 and a List of DocumentSnapshot in mode 0; then
     * casts it by mode.
     */
    public final Object documents;
    public final CollectionReference collection;
    public final int count;
    public final int mode;

    /**
     * Mode 1 constructor; the fourth argument is stored in documents as the path compared against
     * the user's chats path.
     */
    public BatchDeleteContinuation(AppDatabase repository, String key, CollectionReference collection, String fieldName, int count) {
        this.mode = 1;
        this.repository = repository;
        this.key = key;
        this.collection = collection;
        this.documents = fieldName;
        this.count = count;
    }

    @Override
    public final Object then(Task task) {
        switch (mode) {
            case 0:
                AppDatabase repo = this.repository;
                // Checked before anything else so a cancelled run deletes nothing further.
                if (((CancellationCheck) repo.stopCheck).get() || ((CancellationCheck) repo.abortCheck).get()) {
                    return CacheUtils.failedTask("Operation cancelled");
                }
                if (task.isSuccessful()) {
                    WriteBatch batch = ((FirebaseFirestore) repo.firestore).batch();
                    // Deletes the parent chat documents from the earlier query result; they are
                    // not re-read after their nested collections were cleared.
                    for (DocumentSnapshot doc : (List<DocumentSnapshot>) documents) {
                        batch.delete(doc.getReference());
                    }
                    // ChatDeleteContinuation mode 1 retries a retryable failure, or marks the key
                    // done and starts the next page.
                    return batch.commit().continueWithTask(new ChatDeleteContinuation(repo, key, collection, count, 1));
                }
                // whenAll fails if any nested delete failed; that failure is returned as is, so
                // the parents stay in place and the error flows down the chain.
                return task;
            default:
                AppDatabase repo2 = this.repository;
                if (((CancellationCheck) repo2.stopCheck).get() || ((CancellationCheck) repo2.abortCheck).get()) return CacheUtils.failedTask("Operation cancelled");
                if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    // A retryable error re-runs the batch through recover with
                    // CollectionRetrySupplier mode 2, which asks batchSizeFor(key) for the size
                    // instead of reusing count.
                    if (AppDatabase.isRetryable(exception)) return repo2.recover(key, new CollectionRetrySupplier(2, repo2, collection, key));
                    // getException can be null, for example on a cancelled task, hence the
                    // fallback message.
                    return exception != null ? Tasks.forException(exception) : CacheUtils.failedTask("Unknown error");
                }
                QuerySnapshot querySnapshot = (QuerySnapshot) task.getResult();
                if (querySnapshot.isEmpty()) {
                    // An empty page means the collection is exhausted, which ends the chain with a
                    // null result.
                    repo2.markDone(key, true);
                    return Tasks.forResult(null);
                }
                String string = CacheUtils.appendPath(new StringBuilder("users/"), (String) repo2.userId, "/chats");
                String str = (String) documents;
                // Only the user's chats collection takes the nested path; every other collection
                // is batched directly below.
                if (str.equals(string)) {
                    // Each chat document has its own nested "chats" collection, cleared before the parents.
                    List<DocumentSnapshot> chatDocuments = querySnapshot.getDocuments();
                    ArrayList arrayList = new ArrayList();
                    for (DocumentSnapshot doc : chatDocuments) {
                        // A cancellation here stops queueing more nested deletes, but those
                        // already queued still run before the mode 0 step, which checks again.
                        if (((CancellationCheck) repo2.stopCheck).get() || ((CancellationCheck) repo2.abortCheck).get()) break;
                        // Nested collections are cleared in batches of 50 under the fixed key
                        // "chats".
                        arrayList.add(repo2.deleteBatch(doc.getReference().collection("chats"), 50, "chats"));
                    }
                    return Tasks.whenAll(arrayList).continueWithTask(new BatchDeleteContinuation(repo2, chatDocuments, key, collection, count));
                }
                List<DocumentSnapshot> documents2 = querySnapshot.getDocuments();
                WriteBatch writeBatch = ((FirebaseFirestore) repo2.firestore).batch();
                for (DocumentSnapshot documentSnapshot : documents2) {
                    writeBatch.delete(documentSnapshot.getReference());
                }
                // ChatDeleteContinuation mode 0 checks cancellation again before marking progress
                // and fetching the next page.
                return writeBatch.commit().continueWithTask(new ChatDeleteContinuation(repo2, key, collection, count, 0));
        }
    }

    public BatchDeleteContinuation(AppDatabase repository, List documents, String key, CollectionReference collection, int count) {
        this.mode = 0;
        this.repository = repository;
        this.documents = documents;
        this.key = key;
        this.collection = collection;
        this.count = count;
    }
}
