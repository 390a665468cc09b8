// In-memory stand-in for com.google.firebase.storage.StorageReference: a path of an object (a file) or a folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference implements Comparable<StorageReference> {
    private final FirebaseStorage storage;
    private final String path; // without a leading slash; "" is the root

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (child.length() > 0) child.append('/');
            child.append(segment);
        }
        return new StorageReference(storage, child.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return new File(storage.root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask(this);
        FirebaseStorage.call(task.source, () -> {
            if (task.isCanceled()) return null;
            File file = file();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return task.new TaskSnapshot();
        });
        return task;
    }

    /** Stores the bytes that the app's content resolver reads from the Uri (a picked picture). */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask(this);
        FirebaseStorage.call(task.source, () -> {
            if (task.isCanceled()) return null;
            File file = file();
            file.getParentFile().mkdirs();
            try (InputStream in = com.google.firebase.FirebaseApp.getInstance().getApplicationContext()
                    .getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return task.new TaskSnapshot();
        });
        return task;
    }

    /** A file: Uri of the stored bytes (Glide loads it). */
    public Task<Uri> getDownloadUrl() {
        // Firebase Storage returns an https download URL, not a local file Uri as here.
        return FirebaseStorage.call(new TaskCompletionSource<>(), () -> {
            if (!file().isFile()) throw StorageException.notFound();
            return Uri.fromFile(file());
        });
    }

    public Task<Void> delete() {
        return FirebaseStorage.call(new TaskCompletionSource<>(), () -> {
            if (!file().isFile() || !file().delete()) throw StorageException.notFound();
            return null;
        });
    }

    public Task<ListResult> listAll() {
        return FirebaseStorage.call(new TaskCompletionSource<>(), () -> {
            List<StorageReference> items = new ArrayList<>();
            List<StorageReference> prefixes = new ArrayList<>();
            String[] names = file().list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    (new File(file(), name).isDirectory() ? prefixes : items).add(child(name));
                }
            }
            return new ListResult(items, prefixes);
        });
    }

    @Override
    public int compareTo(StorageReference other) {
        return path.compareTo(other.path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://stand-in/" + path;
    }
}
