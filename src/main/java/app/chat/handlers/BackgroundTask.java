/*
 * Runs one of several jobs off the calling thread, chosen by kind, with the five Object fields
 * cast to whatever that job needs. Kind 0 writes two key/value pairs into the account's user
 * document through a Firestore batch and blocks until the commit finishes. Kind 1 stores four
 * notification switches in shared preferences. Kind 2 merges the document IDs of two query results
 * into one set and posts the result to the chat screen's handler. Any other kind decodes an image
 * from a Uri, shrinks it to fit 1080 px, JPEG-encodes it and passes the bytes to uploadBytes,
 * posting an UploadFailureTask with a code when a step fails.
 */
package app.chat.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.ArrayMap;

import app.ui.DelegatingCallback;
import app.matches.tasks.ChatController;
import app.chat.messages.UploadFailureTask;
import app.media.AppDatabase;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.NotificationActivity;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
/* Library code (firestore internals, imports of case 3): out of the build, see README.
import com.google.firebase.firestore.core.ComponentProvider;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.remote.GrpcMetadataProvider;
*/

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Iterator;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the branch in run(), and so fixes the runtime type each Object field must have; a
     * value of the wrong type fails with ClassCastException when the branch casts it.
     */
    public final int kind;
    public final Object target;
    public final Object context;
    public final Object data;
    public final Object extra;
    public final Object text;

    /**
     * Arguments arrive in the order target, text, context, data, extra, which differs from the
     * field order; callers must place each value where its branch reads it, e.g. kind 1 reads
     * text, context, data and extra as the match, chats, likes and visits switches.
     */
    public BackgroundTask(Object target, Object text, Object context, Object data, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.context = context;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Image-upload constructor; kind 4 has no case label of its own, so run() sends it to the
     * default branch.
     */
    public BackgroundTask(AppDatabase target, Context context, Uri data, DelegatingCallback callback, String text) {
        this.kind = 4;
        this.target = target;
        this.context = context;
        this.data = data;
        this.extra = callback;
        this.text = text;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object text = this.text;
        Object context = this.context;
        Object data = this.data;
        Object extra = this.extra;

        switch (this.kind) {
            case 0:
                String key1 = (String) text;
                String val1 = (String) context;
                String key2 = (String) data;
                String val2 = (String) extra;
                AccountSettings settings = (AccountSettings) target;
                // The pool lends reusable ArrayMaps; acquire returns null when none is free, and
                // then a new map sized for the two entries is created.
                androidx.core.util.Pools.Pool pool = settings.arrayMapPool;

                WriteBatch batch;
                ArrayMap map;

                try {
                    batch = FirebaseFirestore.getInstance().batch();
                    map = (ArrayMap) pool.acquire();
                    if (map == null) {
                        map = new ArrayMap(2);
                    }

                    map.put(key1, val1);
                    map.put(key2, val2);
                    // update writes only these two fields into the existing document and leaves
                    // its other fields untouched.
                    batch.update(settings.userDocument, map);
                    // Tasks.await blocks until the commit completes and throws if it fails or if
                    // called on the main thread, so this branch has to run on a background thread.
                    Tasks.await(batch.commit());
                    // Cleared before release so the next borrower of the pooled map starts with no
                    // entries.
                    map.clear();
                    pool.release(map);
                } catch (Exception e) {
                }
                break;

            case 1:
                NotificationActivity activity = (NotificationActivity) target;
                SharedPreferences.Editor edit = activity.prefs.edit();
                // Only the exact string "yes" gives true; null or any other text gives false,
                // because equals is called on the literal.
                edit.putBoolean("alert_match", "yes".equals((String) text));
                edit.putBoolean("alert_chats", "yes".equals((String) context));
                edit.putBoolean("alert_likes", "yes".equals((String) data));
                edit.putBoolean("alert_visits", "yes".equals((String) extra));
                edit.apply();
                break;

            case 2:
                String[] fields = ChatController.collectionNames;
                ChatController fragment = (ChatController) target;
                QuerySnapshot likes = (QuerySnapshot) text;
                // The caller's set is filled in place; an ID found in both snapshots is stored
                // once.
                HashSet set = (HashSet) context;
                Iterator iter = likes.iterator();

                QueryDocumentSnapshot doc;

                while (iter.hasNext()) {
                    doc = (QueryDocumentSnapshot) iter.next();
                    set.add(doc.getId());
                }

                iter = ((QuerySnapshot) data).iterator();

                while (iter.hasNext()) {
                    DocumentSnapshot snap = (DocumentSnapshot) iter.next();
                    set.add(snap.getId());
                }

                Runnable onComplete = (Runnable) extra;
                // The filled set and the completion callback travel together in the DispatchTask
                // posted to ChatController's shared handler.
                ChatController.mainHandler.post(new DispatchTask(fragment, set, onComplete));
                break;

            /* Library code (firestore FirestoreClient initialize: case 3, nothing of the app creates it): out of the build, see README.
            case 3:
                FirestoreClient client = (FirestoreClient) target;
                TaskCompletionSource source = (TaskCompletionSource) text;
                Context appContext = (Context) context;
                ComponentProvider provider = (ComponentProvider) data;
                GrpcMetadataProvider metadataProvider = (GrpcMetadataProvider) extra;
                FirestoreClient.t(client, source, appContext, provider, metadataProvider);
                break;

            */
            default:
                // Failure codes posted back through db.handler: 3 when decoding returns null, 4
                // when the JPEG output is empty, 5 on OutOfMemoryError, 6 on any other exception.
                Uri uri = (Uri) data;
                DelegatingCallback callback = (DelegatingCallback) extra;
                String mime = (String) text;
                AppDatabase db = (AppDatabase) target;
                Handler handler = (Handler) db.handler;

                try {
                    Bitmap bitmap = db.decodeBitmap((Context) context, uri);
                    Bitmap scaled;

                    if (bitmap == null) {
                        handler.post(new UploadFailureTask(callback, 3));
                        return;
                    }

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    // downscale so that neither side exceeds 1080 px
                    if (w > 1080 || h > 1080) {
                        // Taking the smaller ratio keeps the aspect ratio and fits both sides;
                        // e.g. 4000x3000 gives min(0.27, 0.36) = 0.27, so the result is 1080x810.
                        float scale = Math.min(1080.0F / (float) w, 1080.0F / (float) h);
                        w = Math.round((float) w * scale);
                        h = Math.round((float) h * scale);
                        scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    } else {
                        scaled = bitmap;
                    }

                    // The original is recycled only when a separate scaled copy exists; if no
                    // scaling happened both names point to one bitmap, which compress still needs.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }

                    ByteArrayOutputStream buffer = (ByteArrayOutputStream) db.buffer;
                    // The buffer belongs to db and is reused, so it is reset to drop bytes left by
                    // a previous image.
                    buffer.reset();
                    scaled.compress(Bitmap.CompressFormat.JPEG, 80, buffer);
                    byte[] bytes = buffer.toByteArray();
                    // Recycled only after toByteArray has copied the encoded bytes.
                    scaled.recycle();

                    if (bytes.length == 0) {
                        handler.post(new UploadFailureTask(callback, 4));
                        return;
                    }

                    db.uploadBytes(bytes, mime, callback);
                } catch (OutOfMemoryError oom) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                    // produce a failure code.
                    handler.post(new UploadFailureTask(callback, 5));
                } catch (Exception e) {
                    handler.post(new UploadFailureTask(callback, 6));
                }
                break;
        }
    }
}
