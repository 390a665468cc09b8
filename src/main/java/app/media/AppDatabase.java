/*
 * Decodes a picked image at a reduced size and uploads JPEG bytes to Firebase Storage, reporting
 * the outcome to a DelegatingCallback. Every Storage callback is re-posted through handler onto
 * the main looper, so the tasks list is only changed on the main thread.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.chat.messages.DispatchTask;
import app.chat.messages.UploadFailureTask;
import app.ui.DelegatingCallback;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat screen's image uploader (BlockChecker.uploads): decodes the picked image (app.chat.handlers.BackgroundTask
 * kind 4 scales and compresses it), uploads the JPEG to chat_images/{uid}/ and hands the download URL to the sender
 * (app.chat.messages.DispatchTask 4). Running uploads are kept in tasks (cancelled when the screen closes).
 */
public final class AppDatabase {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream(256 * 1024);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ArrayList<UploadTask> tasks = new ArrayList<>();

    /**
     * The stream is opened twice because the bounds-only decode consumes it; the second decode
     * uses the sample size chosen from those bounds.
     */
    public final Bitmap decodeBitmap(Context context, Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while both sides, halved once more, stay at least 1080. Example:
        // 4000x3000 gives 2000x1500 at size 2; size 4 would give 1000 wide, below 1080, so
        // decoding uses 2 and yields about 2000x1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= 1080 && bounds.outHeight / (options.inSampleSize * 2) >= 1080) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public final void uploadBytes(byte[] bytes, String userId, DelegatingCallback callback) {
        StorageReference ref = FirebaseStorage.getInstance().getReference().child("chat_images").child(userId)
                .child(System.currentTimeMillis() + ".jpg");
        UploadTask task = ref.putBytes(bytes);
        // The add is posted before any completion can post the removal, and the main looper runs
        // posts in order, so remove never runs before add.
        handler.post(() -> tasks.add(task));
        // Failure kind 2 means the upload worked but the download URL lookup failed; kind 1 means
        // the upload itself failed.
        task.addOnSuccessListener(snapshot -> ref.getDownloadUrl()
                        .addOnSuccessListener(uri -> handler.post(new DispatchTask(4, callback, uri)))
                        .addOnFailureListener(e -> handler.post(new UploadFailureTask(callback, 2))))
                .addOnFailureListener(e -> handler.post(new UploadFailureTask(callback, 1)))
                .addOnCompleteListener(t -> handler.post(() -> tasks.remove(task)));
    }
}
