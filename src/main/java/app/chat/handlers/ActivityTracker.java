package app.chat.handlers;

import android.os.Handler;
import android.os.Looper;

import app.listeners.FirestoreResultHandler;
import app.listeners.SuccessDispatcher;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.concurrent.atomic.AtomicInteger;

// Online status of the signed-in user: the screens report when they come to the foreground or leave it, and
// users/{uid} gets user_status "online" while one is shown, "offline" a little after the last one has gone.
// flags: 1 = the user shares the status (status_enabled), 4 = stopped (signed out), 8 = marked online
public final class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();
    static final long OFFLINE_DELAY_MS = 5000L;

    public final AtomicInteger counter = new AtomicInteger();
    public final AtomicInteger flags = new AtomicInteger(1);
    public DocumentReference userRef;
    public long lastActivityTime;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable offlineRunnable = this::refresh;

    public final void setForeground(boolean foreground) {
        handler.removeCallbacks(offlineRunnable);
        if (foreground) {
            lastActivityTime = System.currentTimeMillis();
            if (counter.incrementAndGet() == 1) {
                attachUser();
                refresh();
            }
        } else if (counter.get() > 0 && counter.decrementAndGet() == 0) {
            handler.postDelayed(offlineRunnable, OFFLINE_DELAY_MS);
        }
    }

    // Follows the signed-in user; a new user starts with fresh flags and loads its status setting
    public final void attachUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            userRef = null;
            return;
        }
        if (userRef != null && userRef.getId().equals(user.getUid()) && (flags.get() & 4) == 0) return;
        userRef = FirebaseFirestore.getInstance().collection("users").document(user.getUid());
        flags.set(1);
        userRef.get().addOnSuccessListener(new FirestoreResultHandler(this, 7));
    }

    public final void setFlag(int flag, boolean on) {
        int current;
        do {
            current = flags.get();
        } while (!flags.compareAndSet(current, on ? current | flag : current & ~flag));
    }

    // Writes the status that the visible screens and the user's setting call for
    public final void refresh() {
        DocumentReference ref = userRef;
        if (ref == null || (flags.get() & 4) != 0) return;
        String status = counter.get() > 0 && (flags.get() & 1) != 0 ? "online" : "offline";
        ref.update("user_status", status, "user_online", FieldValue.serverTimestamp())
                .addOnSuccessListener(new SuccessDispatcher(8, this, status));
    }

    // Stops (false) or resumes (true) the delayed status writes; ActionClickListener 5 stops them before it writes
    // "offline" itself on signing out
    public final void setActive(boolean active) {
        handler.removeCallbacks(offlineRunnable);
        if (active) refresh();
    }

    public final void report(int flag, boolean on) {
        setFlag(flag, on);
    }
}
