// In-memory stand-in for com.google.firebase.storage.FirebaseStorage: objects kept as files under the app's files directory.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "storage-stand-in");
        t.setDaemon(true);
        return t;
    });

    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            File filesDir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            instance = new FirebaseStorage(new File(filesDir, "firebase-storage"));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** A reference from a URL the app holds: a download URL of this stand-in (file:), a gs:// or an https:// one. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String path;
        if ("file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(root.getPath() + "/")) {
            path = uri.getPath().substring(root.getPath().length() + 1);
        } else if ("gs".equals(uri.getScheme())) {
            // Takes only the path and ignores the bucket given as host, unlike Firebase Storage,
            // which refers into that bucket.
            path = uri.getPath();
        } else if (("https".equals(uri.getScheme()) || "http".equals(uri.getScheme())) && fullUrl.contains("/o/")) {
            path = Uri.decode(uri.getEncodedPath().substring(uri.getEncodedPath().indexOf("/o/") + 3));
        } else {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getReference().child(path == null ? "" : path);
    }

    static <T> Task<T> call(TaskCompletionSource<T> source, Callable<T> callable) {
        EXECUTOR.execute(() -> {
            try {
                source.trySetResult(callable.call());
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }
}
