/*
 * Decides whether the signed-in user may open the administration screens. isAllowed answers at
 * once from the static fields, which it fills from the "admin_cache" preferences the first time it
 * is called. requestAccess reads users/{uid} and passes the granted and denied callbacks to
 * FirestoreSuccessListener kind 0. The loading flag lets only one such read run at a time. With no
 * signed-in user, or when the read fails, denied is posted to the main thread.
 */
package app.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Admin gate of the administration screens: a user is admin when users/{uid}.user_power is "ADMIN".
 * The answer is kept here and in the "admin_cache" preferences (written by FirestoreSuccessListener case 0).
 */
public final class AdminCache {
    /**
     * Cached answer and the uid it was stored for; volatile, so a write made on another thread is
     * seen by the next isAllowed.
     */
    public static volatile boolean isAdmin;
    public static volatile String uid;
    public static final AtomicBoolean loading = new AtomicBoolean(false);
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static boolean isAllowed(Activity activity) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return false;
        }
        // A null uid means the preferences have not been read yet; if they hold no cached_uid, uid
        // stays null and they are read again on every call.
        if (uid == null) {
            SharedPreferences prefs = activity.getSharedPreferences("admin_cache", 0);
            isAdmin = prefs.getBoolean("is_admin", false);
            uid = prefs.getString("cached_uid", null);
        }
        // The cached flag counts only for the uid it was stored with: cached_uid "a" with is_admin
        // true still gives false once user "b" signs in.
        return isAdmin && user.getUid().equals(uid);
    }

    public static void requestAccess(Activity activity, Runnable granted, Runnable denied) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            handler.post(denied);
            return;
        }
        // Only the caller that flips the flag from false to true starts a read; a call made while
        // a read is in flight returns without running either callback.
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        String id = user.getUid();
        FirebaseFirestore.getInstance().collection("users").document(id).get()
                .addOnSuccessListener(new FirestoreSuccessListener(activity.getApplicationContext(), id, granted, denied, 0))
                .addOnFailureListener(e -> {
                    // Clearing the flag lets a later requestAccess try again.
                    loading.set(false);
                    handler.post(denied);
                });
    }
}
