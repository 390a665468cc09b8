/*
 * Runnable for PrivacyActivity whose mode picks one job: syncing switches (0), showing a toast (1
 * and 5), posting DispatchTask with the signed-in uid to the main handler (2), saving settings
 * (3), or loading settings (any other mode). Mode 4 runs a long loop that drains eventQueue into
 * applyRemoteEntries until the activity's destroyed flag is set. Mode 4 holds its thread for that
 * whole time, so it has to run on a worker and not on the UI thread.
 */
package app.chat.handlers;

import android.os.Handler;

import com.chat.chinadating.Settings.PrivacyActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;

import com.google.firebase.auth.FirebaseUser;

public final class PrivacyTaskRunnable implements Runnable {

    public final int mode;
    public final PrivacyActivity activity;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                int[] views = PrivacyActivity.switchViewIds;
                activity.syncSwitches();
                break;
            case 1:
                int[] views2 = PrivacyActivity.switchViewIds;
                activity.showToast(2131886897);
                break;
            case 2:
                int[] views3 = PrivacyActivity.switchViewIds;
                activity.getClass();
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                // A signed-out user yields a null uid, which is still passed on to DispatchTask.
                String uid = user != null ? user.getUid() : null;
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                Handler handler = activity.mainHandler;
                handler.post(new DispatchTask(activity, uid, firestore, 2));
                break;
            case 3:
                int[] views4 = PrivacyActivity.switchViewIds;
                activity.saveSettings();
                break;
            case 4:
                int[] views5 = PrivacyActivity.switchViewIds;
                activity.getClass();
                android.os.Process.setThreadPriority(10);
                HashMap map = new HashMap(10);
                // Collects queued changes and applies them in batches of five, or when the queue runs dry
                while (!activity.destroyed.get()) {
                    // Any exception is swallowed and the loop continues; if applyRemoteEntries
                    // throws, the map is not cleared, so its entries are retried.
                    try {
                        storage.KeyValue pending = (storage.KeyValue) activity.eventQueue.poll();
                        if (pending != null) {
                            // Entries are keyed, so repeated changes to one key replace each other
                            // and count once toward five; e.g. three updates to one key leave size
                            // 1.
                            map.put(pending.key, pending.value);
                            if (map.size() < 5) {
                                continue;
                            } else {
                                activity.applyRemoteEntries(PrivacyActivity.toEntryList(map));
                            }
                        } else {
                            if (map.isEmpty()) {
                                // Sleeps about 50 ms when idle instead of spinning; the destroyed
                                // flag is checked only between iterations.
                                LockSupport.parkNanos(50_000_000L);
                                continue;
                            }
                            activity.applyRemoteEntries(PrivacyActivity.toEntryList(map));
                        }
                        map.clear();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                break;
            case 5:
                int[] views6 = PrivacyActivity.switchViewIds;
                activity.showToast(2131886897);
                break;
            default:
                PrivacyActivity.loadSettings(activity);
                break;
        }
    }

    public PrivacyTaskRunnable(PrivacyActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
