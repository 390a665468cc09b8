package ui.listeners;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

// Stand-in: no ad SDK is available, so this only keeps the user's premium state (users/{uid}) that decides
// whether a screen would show an ad; BannerAds shows none.
public final class AdLoader {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ad-sync");
        thread.setDaemon(true);
        return thread;
    });
    static final long SYNC_INTERVAL_MS = 5 * 60 * 1000L;

    public final AtomicLong lastSyncTime = new AtomicLong(-1L);
    public final AtomicBoolean syncing = new AtomicBoolean(false);
    public volatile boolean premium;
    public volatile boolean verified;

    // Reloads the premium state unless it is fresh, then runs onLoaded on the main thread
    public final void load(Context context, FirebaseFirestore firestore, String userId, Runnable onLoaded) {
        if (context == null || userId == null) return;
        long last = lastSyncTime.get();
        if (last > 0 && System.currentTimeMillis() - last < SYNC_INTERVAL_MS) {
            if (onLoaded != null) AppExecutors.instance.post(onLoaded);
            return;
        }
        if (!syncing.compareAndSet(false, true)) return;
        Activity activity = context instanceof Activity ? (Activity) context : null;
        FirebaseFirestore db = firestore != null ? firestore : FirebaseFirestore.getInstance();
        executor.execute(new SyncTask(this, context.getApplicationContext(), activity, db, userId, onLoaded));
    }

    // The three checks a screen makes before it shows a banner
    public final boolean isAdFree() {
        return premium;
    }

    public final boolean isAdSuppressed() {
        return syncing.get();
    }

    public final boolean isThrottled() {
        return verified;
    }

    public final boolean isPrimaryEnabled() {
        return premium;
    }

    public final boolean isSecondaryEnabled() {
        return verified;
    }

    public final boolean shouldShowAds() {
        return !premium;
    }
}
