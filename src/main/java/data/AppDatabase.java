package data;

import app.delete.callbacks.BatchDeleteContinuation;
import app.delete.callbacks.CancellationCheck;
import app.delete.callbacks.PostsDeleteContinuation;
import app.delete.callbacks.TaskSupplier;

import android.os.Handler;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Deletes a user's data category by category (the delete-account and bulk-delete screens): each category is the
// sub-collection users/{uid}/{key}, deleted in batches until it is empty; a failed batch is retried when the error is
// transient. stopCheck (screen destroyed) and abortCheck (screen paused) end the work.
public final class AppDatabase {
    public final FirebaseFirestore firestore;
    public final String userId;
    public final Handler mainHandler;
    // Category -> done
    public final Map progress;
    public final CancellationCheck stopCheck;
    public final CancellationCheck abortCheck;

    public AppDatabase(FirebaseFirestore firestore, String userId, Handler mainHandler, Map progress,
                       CancellationCheck stopCheck, CancellationCheck abortCheck) {
        this.firestore = firestore;
        this.userId = userId;
        this.mainHandler = mainHandler;
        this.progress = progress;
        this.stopCheck = stopCheck;
        this.abortCheck = abortCheck;
    }

    public static ConcurrentHashMap createCategoryMap(List categories) {
        ConcurrentHashMap map = new ConcurrentHashMap();
        for (Object key : categories) map.put(key, Boolean.FALSE);
        return map;
    }

    // Transient server errors, worth another try
    public static boolean isRetryable(Exception e) {
        if (!(e instanceof FirebaseFirestoreException)) return false;
        FirebaseFirestoreException.Code code = ((FirebaseFirestoreException) e).getCode();
        return code == FirebaseFirestoreException.Code.UNAVAILABLE || code == FirebaseFirestoreException.Code.DEADLINE_EXCEEDED
                || code == FirebaseFirestoreException.Code.ABORTED || code == FirebaseFirestoreException.Code.RESOURCE_EXHAUSTED;
    }

    public boolean isServiceUnavailable(Exception e) {
        return e instanceof FirebaseFirestoreException
                && ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.UNAVAILABLE;
    }

    // Deletes one category: the user's posts, or the sub-collection users/{uid}/{key}
    public Task deleteCategory(String key) {
        if ("posts".equals(key)) return deleteAll(batchSizeFor(key), key);
        return deleteBatch(firestore.collection("users").document(userId).collection(key), batchSizeFor(key), key);
    }

    // Deletes the next limit documents of the collection and goes on until it is empty
    public Task deleteBatch(CollectionReference collection, int limit, String key) {
        if (stopCheck.get() || abortCheck.get()) return Tasks.forException(new Exception("Operation cancelled"));
        return collection.limit(limit).get()
                .continueWithTask(new BatchDeleteContinuation(this, key, collection, collection.getPath(), limit));
    }

    // Deletes the user's posts, limit at a time
    public Task deleteAll(int limit, String key) {
        if (stopCheck.get() || abortCheck.get()) return Tasks.forException(new Exception("Operation cancelled"));
        return firestore.collection("posts").whereEqualTo("post_user", userId).limit(limit).get()
                .continueWithTask(new PostsDeleteContinuation(this, key, limit, 0));
    }

    // Runs the step again up to three times, 1 s then 2 s apart, while its error is transient
    public Task recover(String key, TaskSupplier step) {
        return retry(key, step, 1);
    }

    private Task retry(String key, TaskSupplier step, int attempt) {
        return step.get().continueWithTask(task -> {
            if (task.isSuccessful() || attempt >= 3 || !isRetryable(task.getException())
                    || stopCheck.get() || abortCheck.get()) return task;
            TaskCompletionSource delay = new TaskCompletionSource();
            mainHandler.postDelayed(() -> delay.trySetResult(null), 1000L << (attempt - 1));
            return delay.getTask().continueWithTask(t -> retry(key, step, attempt + 1));
        });
    }

    public void markDone(String key, boolean done) {
        if (key != null) progress.put(key, done);
    }

    // Documents per batch: chats hold nested messages, so fewer at a time
    public int batchSizeFor(String key) {
        return "chats".equals(key) ? 50 : 200;
    }
}
