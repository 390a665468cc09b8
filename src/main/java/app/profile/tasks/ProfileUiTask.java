/*
 * Carries out one of ten activity actions selected by number. Most are short UI steps meant for
 * the main thread: refreshing, reloading photo slots from imageCache, hiding the progress overlay
 * or showing the updatePhoto message. Action 4 is a long-running loop for a background thread. It
 * drains pendingUpdates into activeUploads and saves them in batches through saveToFirestore until
 * the activity is destroyed. Actions 8 and above first check that the activity is still alive.
 */
package app.profile.tasks;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chat.chinadating.Profile.ProfileEditActivity;

import util.CacheUtils;
import tasks.CacheEntry;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ProfileUiTask implements Runnable {

    public final int action;
    public final ProfileEditActivity activity;

    public ProfileUiTask(ProfileEditActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileEditActivity a = activity;

        switch (action) {

            // ImageDecodeTask posts this case when a picked file cannot be decoded.
            case 0:
                a.scheduleRefresh();
                break;

            // reload every photo slot from the pending cache, clearing empty slots
            case 1: {
                for (int i = 0; i < 9; i++) {
                    final String iv = CacheUtils.appendIndex(i, "img_");
                    // A missing entry, or a null one as UploadSuccessListener stores for a deleted
                    // slot, passes null to loadPhoto for that slot.
                    final CacheEntry c = (CacheEntry) a.imageCache.get(iv);
                    a.loadPhoto(i, c != null ? c.data : null);
                }
                break;
            }

            // hide progress overlay
            case 2:
                a.visible = false;
                ((FrameLayout) a.binding.progressOverlay).setVisibility(View.GONE);
                ((ProgressBar) a.binding.progressBar).setVisibility(View.GONE);
                ((TextView) a.binding.progressText).setVisibility(View.GONE);
                break;

            case 3:
                a.scheduleRefresh();
                a.updatePhoto(2131886897);
                break;

            // drain queued field updates and save them in batches until destroyed
            case 4: {
                // The loop below runs until the activity is destroyed, so it needs a thread of its
                // own and should not be posted to the main handler.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // activeUploads is the batch buffer kept across loop passes; later updates to the
                // same key overwrite earlier ones.
                HashMap map = a.activeUploads;
                while (!a.destroyed.get()) {
                    final LinkedBlockingQueue q = a.pendingUpdates;
                    try {
                        // The 200 ms timeout bounds how long the loop waits before rechecking the
                        // destroyed flag.
                        final PendingUpdate item = (PendingUpdate) q.poll(200L, TimeUnit.MILLISECONDS);
                        if (item != null) {
                            map.put(item.key, item.value);
                            PendingUpdate e;
                            // Updates already queued are drained without waiting, so a burst lands
                            // in one batch.
                            while ((e = (PendingUpdate) q.poll()) != null) {
                                map.put(e.key, e.value);
                            }
                        }
                        // A batch is saved when the queue went quiet (the timed poll returned
                        // null), when it reaches 8 keys, or under low memory. If 3 updates arrive
                        // together, the first pass keeps them. The next poll times out and those 3
                        // are saved.
                        if (!map.isEmpty() && (item == null || map.size() >= 8 || a.lowMemory.get())) {
                            // A copy is saved because the buffer is cleared right after.
                            a.saveToFirestore(new HashMap<>(map));
                            map.clear();
                        }
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the loop exits, and pending updates
                        // are still saved below.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {}
                }
                // A final save after the loop ends, so updates gathered before destruction or
                // interruption are still written.
                if (!map.isEmpty()) {
                    a.saveToFirestore(new HashMap<>(map));
                    map.clear();
                }
                break;
            }

            // reload only the slots present in the pending cache
            case 5: {
                for (int i = 0; i < 9; i++) {
                    final String iv = CacheUtils.appendIndex(i, "img_");
                    // Unlike case 1, slots with no cache entry are left as they are.
                    final CacheEntry c = (CacheEntry) a.imageCache.get(iv);
                    if (c != null) {
                        a.loadPhoto(i, c.data);
                    }
                }
                break;
            }

            case 6:
                a.updatePhoto(2131886897);
                break;

            case 7:
                a.updatePhoto(2131886897);
                a.scheduleRefresh();
                break;

            case 8:
                // Skips the UI when the activity is finishing or destroyed; the default case
                // behaves the same.
                if (!a.isFinishing() && !a.isDestroyed()) {
                    a.updatePhoto(2131886897);
                    a.scheduleRefresh();
                }
                break;

            default:
                if (!a.isFinishing() && !a.isDestroyed()) {
                    a.updatePhoto(2131886897);
                    a.scheduleRefresh();
                }
                break;
        }
    }
}
