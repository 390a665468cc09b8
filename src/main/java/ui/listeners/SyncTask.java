/*
 * Runs on AdLoader's executor to refresh the loader's premium and verified flags from the user's
 * document, then posts the callback through AppExecutors. It clears loader.syncing in finally,
 * which lets AdLoader.load start another sync. Only a read that completes without an exception
 * records lastSyncTime.
 */
package ui.listeners;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

// Reads users/{uid}: "user_premium" / "user_verified" = "yes" while "subscription_expires_at" lies ahead
public final class SyncTask implements Runnable {
    public final AdLoader loader;
    public final Context context;
    public final Activity activity;
    public final FirebaseFirestore firestore;
    public final String userId;
    public final Runnable callback;

    public SyncTask(AdLoader loader, Context context, Activity activity, FirebaseFirestore firestore, String userId, Runnable callback) {
        this.loader = loader;
        this.context = context;
        this.activity = activity;
        this.firestore = firestore;
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // Tasks.await blocks this thread until the read finishes, so run must not execute on
            // the main thread.
            DocumentSnapshot doc = Tasks.await(firestore.collection("users").document(userId).get());
            if (doc.exists()) {
                Timestamp expires = doc.getTimestamp("subscription_expires_at");
                // Both flags need a future expiry, so a missing or past timestamp clears them even
                // when the fields say yes.
                boolean active = expires != null && expires.toDate().after(new Date());
                loader.premium = active && "yes".equals(doc.getString("user_premium"));
                loader.verified = active && "yes".equals(doc.getString("user_verified"));
            }
            // When the document is missing, the earlier flags stay unchanged, but the sync time is
            // still stamped.
            loader.lastSyncTime.set(System.currentTimeMillis());
        } catch (Exception ignored) {
        } finally {
            loader.syncing.set(false);
        }
        // The callback still runs after a failed read, unless the activity is finishing.
        if (callback != null && (activity == null || !activity.isFinishing())) {
            AppExecutors.instance.post(callback);
        }
    }
}
