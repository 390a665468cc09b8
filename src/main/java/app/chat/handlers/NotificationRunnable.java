/*
 * Runs one NotificationActivity action chosen by an integer kind, so different work can be posted
 * as a single Runnable type. Kinds 0 to 3 each make one call into the activity. Any other kind
 * runs a loop that batches queued events until the activity is marked destroyed.
 */
package app.chat.handlers;

import android.content.Intent;
import android.os.Process;

import com.chat.chinadating.Settings.NotificationActivity;

import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;

public final class NotificationRunnable implements Runnable {
   public final int kind;
   public final NotificationActivity target;

   public NotificationRunnable(NotificationActivity activity, int kind) {
      this.kind = kind;
      this.target = activity;
   }

   @Override
   public final void run() {
      NotificationActivity activity = this.target;
      switch (this.kind) {
         case 0:
            NotificationActivity.applySwitchStates(activity);
            return;
         case 1: {
            Intent settingsIntent = NotificationActivity.launchIntent;
            activity.throttleNotify(2131886897);
            return;
         }
         case 2: {
            Intent settingsIntent = NotificationActivity.launchIntent;
            activity.flushPending();
            return;
         }
         case 3:
            NotificationActivity.loadSettings(activity);
            return;
         default: {
            Intent settingsIntent = NotificationActivity.launchIntent;
            // Drops this thread to background priority, since the loop keeps running until
            // destroyed is set.
            Process.setThreadPriority(10);
            HashMap pendingMap = new HashMap<>(10);

            // Drains the queue and applies entries in batches of five, or whatever is left once the queue is empty
            while (!activity.destroyed.get()) {
               // An exception from polling or applying is swallowed so the loop continues, and
               // clear is skipped in that case.
               try {
                  storage.KeyValue item = (storage.KeyValue)activity.pendingQueue.poll();
                  if (item != null) {
                     // Entries are keyed, so a repeated key overwrites its earlier value. For
                     // queue keys a, b, a, c, d, e, the map reaches five entries only after the
                     // sixth poll.
                     pendingMap.put(item.key, item.value);
                     if (pendingMap.size() < 5) {
                        continue;
                     }

                     activity.applyEvents(NotificationActivity.toEntryList(pendingMap));
                  } else if (pendingMap.isEmpty()) {
                     // With nothing queued and nothing held, the thread parks for 50 ms before
                     // polling again.
                     LockSupport.parkNanos(50000000L);
                     continue;
                  } else {
                     activity.applyEvents(NotificationActivity.toEntryList(pendingMap));
                  }

                  pendingMap.clear();
               } catch (Exception e) {
               }
            }
            return;
         }
      }
   }
}
