/*
 * Completion callback for SettingsActivity tasks. Mode 0, and any mode other than 0 or 1, inspects
 * a SettingsSnapshot result. When the task failed or has no entries, it falls back to reading
 * userDocument from the local cache through UserProfileStore (mode 0). The default mode also posts
 * HandlerTask (mode 1) to uiHandler when entries exist. Mode 1 signs the user out and returns to
 * StartActivity when its task succeeds.
 */
package app.chat.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.chat.chinadating.Settings.SettingsActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.Source;

import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/* Library code (imports used only by the library code below): out of the build, see README.
import session.AuthRefresher;
import session.RefreshScheduler;
*/
import app.listeners.TaskResultListener;
import app.listeners.UiTaskRunner;

public final class SettingsCompleteListener implements OnCompleteListener {

    public final int mode;
    public final SettingsActivity activity;

    @Override
    public final void onComplete(Task task) {
        switch (mode) {
            case 0:
                Handler handler = SettingsActivity.mainHandler;
                this.activity.getClass();
                // getResult is read only after isSuccessful, since the Tasks API throws from
                // getResult on a failed task.
                if (!task.isSuccessful() || task.getResult() == null
                        || ((SettingsSnapshot) task.getResult()).entries.isEmpty()) {
                    // Source.CACHE reads only the local copy, so the fallback needs no network but
                    // can itself fail when nothing is cached.
                    Task cacheTask = this.activity.userDocument.get(Source.CACHE)
                            .continueWithTask(new UserProfileStore(this.activity, 0));
                    Set pending = this.activity.pendingTasks;
                    // The fallback task is tracked in pendingTasks before its listener is
                    // attached, and TaskResultListener (mode 1) gets the same set.
                    pending.add(cacheTask);
                    cacheTask.addOnCompleteListener(new TaskResultListener(pending, 1));
                }
                break;
            case 1:
                // A destroyed activity gets no toast or navigation.
                if (this.activity.destroyed.get()) {
                    break;
                } else if (task.isSuccessful()) {
                    this.activity.memoryCache.clear();
                    // The application context, not the activity, goes to the queued UiTaskRunner
                    // (mode 14), since this activity finishes right after.
                    Context appContext = this.activity.getApplicationContext();
                    ((ThreadPoolExecutor) ImageCache.getInstance().executor)
                            .execute(new UiTaskRunner(14, this.activity, appContext));
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    auth.signOut();
                    /* Library code (firebase-auth, inlined body of FirebaseAuth.signOut): out of the build, see README.
                    AuthRefresher refresher = auth.r;
                    if (refresher != null) {
                        RefreshScheduler scheduler = refresher.scheduler;
                        scheduler.handler.removeCallbacks(scheduler.refreshTask);
                    }
                    */
                    this.activity.themeState.counter.set(0);
                    this.activity.showToast(2131887137);
                    Intent i = new Intent(this.activity, StartActivity.class);
                    // Flags are added before StartActivity is started, and finish then closes
                    // settings so it does not stay behind.
                    i.addFlags(268468224);
                    this.activity.startActivity(i);
                    this.activity.finish();
                } else {
                    // On failure the user stays signed in and only a toast is shown.
                    this.activity.showToast(2131886897);
                }
                break;
            default:
                Handler mainHandler = SettingsActivity.mainHandler;
                this.activity.getClass();
                if (task.isSuccessful() && task.getResult() != null
                        && !((SettingsSnapshot) task.getResult()).entries.isEmpty()) {
                    this.activity.uiHandler.post(new HandlerTask(this.activity, 1));
                } else {
                    Task cacheTask = this.activity.userDocument.get(Source.CACHE)
                            .continueWithTask(new UserProfileStore(this.activity, 0));
                    Set pending = this.activity.pendingTasks;
                    pending.add(cacheTask);
                    cacheTask.addOnCompleteListener(new TaskResultListener(pending, 1));
                }
                break;
        }
    }

    public SettingsCompleteListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
