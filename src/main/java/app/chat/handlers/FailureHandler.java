/*
 * Reacts to a failed Task in one of three ways chosen by k, casting owner, first and second to
 * different types in each case. The three cases take an AccountSettings with two pooled maps, a
 * ChatController with a batch argument and a callback, or a ProfileRepository with a request key
 * and its completion source.
 */
package app.chat.handlers;

import android.util.ArrayMap;

import app.matches.tasks.BatchTask;
import app.matches.tasks.ChatController;
import app.profile.tasks.ProfileRepository;
import com.chat.chinadating.Settings.AccountSettings;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import callbacks.ArgumentHolder;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class FailureHandler implements OnFailureListener {
     public final Object owner,first,second;
     public final int k;
     public FailureHandler(Object owner, Object first, Object second, int k)
     { this.k=k;this.owner=owner;this.first=first;this.second=second;}
     @Override
     public final void onFailure(Exception e){switch (k) {
         case 0:{
              final AccountSettings s=(AccountSettings)owner;        
              // The failure message is posted only while the screen is alive; the maps are
              // released either way.
              if (!s.destroyed.get()) s.mainHandler.post(new AccountSettingsTask(s, 6));
              
              ((ArrayMap)first).clear();
              ((HashMap)second).clear();
              // Maps are cleared before release, so the next taker from each pool gets them empty.
              s.arrayMapPool.release((ArrayMap)first);
              s.hashMapPool.release((HashMap)second);
              break;
               }
         case 1:{
            final ChatController fragment = (ChatController) owner;
            
            if (fragment.loadState.get() != 3) {
                fragment.retryWithBackoff("Batch operation failed", new BatchTask(fragment, (ArgumentHolder)first, (Runnable)second, 2));
            }
            break;
         } default:{
                final ConcurrentHashMap pending = (ConcurrentHashMap) ((ProfileRepository)owner).pendingRequests;
                final String key = (String) first;
                final TaskCompletionSource source = (TaskCompletionSource) second;
                // The two-argument remove drops the entry only if the key still maps to this
                // source, leaving a newer request under that key in place. trySetResult then
                // completes waiters with null instead of a failure, and does nothing if the source
                // is already complete.
                pending.remove(key, source);
                source.trySetResult(null);
            break;
         }
     }}}
