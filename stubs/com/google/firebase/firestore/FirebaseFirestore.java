// In-memory stand-in for com.google.firebase.firestore.FirebaseFirestore: one database per process, no network.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static Handler mainHandler;
    /** The one background thread that completes every task, as the real client's async queue. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firestore-stand-in");
        t.setDaemon(true);
        return t;
    });

    /** Document path -> its fields; subcollection documents are paths below it. */
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    final List<Runnable> watchers = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * The function runs once, under the database lock; Firestore may run it several times when
     * documents change under it.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        return call(() -> {
            synchronized (this) {
                Transaction transaction = new Transaction(this);
                TResult result = updateFunction.apply(transaction);
                transaction.batch.apply();
                return result;
            }
        });
    }

    /** Accepted and unused: the database lives in memory. */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    static <T> Task<T> call(Callable<T> callable) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    static synchronized void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    synchronized DocumentSnapshot read(DocumentReference ref) {
        Map<String, Object> data = documents.get(ref.getPath());
        return new DocumentSnapshot(ref, data == null ? null : CustomClassMapper.deepCopy(data));
    }

    /** The documents directly in the collection at collectionPath, in the order of their ids. */
    synchronized List<QueryDocumentSnapshot> readCollection(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) break;
            if (path.indexOf('/', prefix.length()) >= 0) continue;
            result.add(new QueryDocumentSnapshot(new DocumentReference(this, path), CustomClassMapper.deepCopy(e.getValue())));
        }
        return result;
    }

    /** Called on the background thread after each commit: every listener looks again. */
    void changed() {
        for (Runnable watcher : watchers) watcher.run();
    }
}
