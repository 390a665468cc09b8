/*
 * Runs one of several jobs for an AccountSettings screen, chosen by the code k given at
 * construction and dispatched in run(). The jobs keep all their state in settings: profileValues
 * and loadedFields hold the loaded profile fields, pendingPairs queues writes, and flags such as
 * fetchInFlight, pendingFlag and nativeCacheEnabled record progress. Jobs chain by posting new
 * instances of this class to settings.mainHandler or settings.executor. Code 5 schedules code 10,
 * whose lookup may post code 4 to show the fields. fetchDocument posts code 0 for a missing
 * document or code 1 on failure, and both only clear fetchInFlight.
 */
package app.chat.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.ArrayMap;
import android.util.SparseBooleanArray;

import app.holder.TypedHolder;
import app.listeners.DocumentCallback;
import app.account.SettingsBinding;
import com.chat.chinadating.R;
import com.chat.chinadating.Settings.AccountSettings;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

/**
 * Each scheduled job gets a new instance holding just (settings, k), so instances posted to the
 * main handler and to the executor all share one settings object.
 */
public final class AccountSettingsTask implements Runnable {

      /**
     * Collect pending writes and dispatch in batches.
     * Pre-sized map for typical batch sizes.
     */
    private void drainPendingWrites() {
        // Lowers the calling thread to background priority; nothing restores it, so the thread
        // keeps that priority after the loop ends.
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        
        // The batch never holds more than five entries before it is flushed, so capacity 10 avoids
        // resizing. Entries are keyed, so two queued writes to the same key in one batch keep only
        // the later value.
        Map<String, String> batch = new HashMap<>(10);
        
        // The destroyed flag is checked once per operation, so the loop stops at its next pass
        // after the screen is destroyed.
        while (!settings.destroyed.get()) {
            try {
                // poll() returns null instead of blocking when the queue is empty, which leads to
                // the flush-or-wait branch below.
                storage.KeyValue op = (storage.KeyValue) settings.pendingPairs.poll();
                if (op != null) {
                    batch.put(op.key, op.value);
                    // Dispatch if batch is getting large
                    if (batch.size() >= 5) {
                        settings.applyPairs(AccountSettings.toPairList(batch));
                        batch.clear();
                    }
                    // Skips the flush check so the queue is drained as fast as items arrive.
                    continue;
                }
                // No more items — flush remaining batch
                if (!batch.isEmpty()) {
                    // A partial batch is sent as soon as the queue runs dry, so a lone write waits
                    // for one empty poll, not for four more writes.
                    settings.applyPairs(AccountSettings.toPairList(batch));
                    batch.clear();
                } else {
                    // Wait 50ms for new items
                    LockSupport.parkNanos(50_000_000L);
                }
            } catch (Exception e) { }
        }
    }

      /**
       * Job selector read by run(); 10 and any other value outside 0 to 9 fall through to
       * loadFromDiskCache.
       */
      public final int k;
      /**
       * Shared screen object; every job reads and writes its fields, from the main thread or from
       * an executor thread depending on where the instance was posted.
       */
      public final AccountSettings settings;

    public AccountSettingsTask(AccountSettings settings, int k0) {
        this.k= k0; this.settings=settings;
    }

    /**
     * Inflates the settings layout once.
     */
    private void executeOnce() {
        // pendingFlag lets the body run at most once. It is set after the fallback layout path
        // too, and also when binding already existed and nothing was inflated.
        if (settings.pendingFlag) return;
        try {
            if (settings.binding == null) {
                settings.binding = SettingsBinding.inflate(settings.getLayoutInflater());
                settings.setContentView(settings.binding.rootView);
                settings.setupViews();
            }
        } catch (Exception e) {
            // If the binding cannot be inflated or set, the plain layout resource is used instead
            // and the views are set up on it.
            settings.setContentView(R.layout.settings);
            settings.setupViews();
        }
        settings.pendingFlag = true;
    }

    /**
     * Reads the user document, writes its profile fields through to the caches
     * and posts them to the main thread.
     */
    private void fetchDocument() {
        final Handler handler = settings.mainHandler;
        try {
            // The cache key is "doc_" plus the user id, passed with a callback built with code 7.
            // The result is cast, so a value that is not a snapshot ends in the catch branch
            // below.
            final DocumentSnapshot snapshot = (DocumentSnapshot) settings.getCachedDocument(
                    "doc_" + settings.userId, new DocumentCallback(settings, 7));
            final Runnable next;
            if (snapshot != null) {
                // At most ten keys go in (seven profile keys plus three location keys), so
                // capacity 16 is enough; null fields are left out rather than stored as null.
                final ArrayMap<String, String> values = new ArrayMap<>(16);
                // Relies on PROFILE_KEYS holding at least seven entries; only indices 0 to 6 are
                // read.
                for (int i = 0; i < 7; i++) {
                    final String key = AccountSettings.PROFILE_KEYS[i];
                    final String val = snapshot.getString(key);
                    if (val != null) {
                        values.put(key, val);
                    }
                }

                final String city = snapshot.getString("user_city");
                if (city != null) { values.put("user_city", city); }
                final String state = snapshot.getString("user_state");
                if (state != null) { values.put("user_state", state); }
                final String country = snapshot.getString("user_country");
                if (country != null) { values.put("user_country", country); }

                // Write-through to caches
                for (int i = 0; i < values.size(); i++) {
                    final String key = values.keyAt(i);
                    final String val = values.valueAt(i);
                    settings.writeNativeCache(key, val);
                    settings.writeFileCache(key, val);
                }
                // Posted to the main thread with code 3; the missing-document and failure paths
                // instead post codes 0 and 1, which only clear fetchInFlight.
                next = new SettingsMapUpdater(settings, values, 3);
            } else {
                next = new AccountSettingsTask(settings, 0);
            }
            handler.post(next);
        } catch (Exception e) {
            // Any failure, including the cast or a cache write, still posts a job that clears
            // fetchInFlight.
            handler.post(new AccountSettingsTask(settings, 1));
        }
    }

    /**
     * Writes the loaded profile fields to SharedPreferences.
     */
    private void saveToPrefs() {
        // Without a user id there is no preferences file name, so nothing is saved.
        if (settings.userId == null) return;
        try {
            // One private preferences file per user, named "user_data_" plus the id.
            final android.content.SharedPreferences.Editor editor = settings.getApplicationContext()
                .getSharedPreferences("user_data_" + settings.userId, Context.MODE_PRIVATE)
                .edit();

            final SparseBooleanArray flags = settings.loadedFields;
            final int size = flags.size();
            for (int i = 0; i < size; i++) {
                final int index = flags.keyAt(i);
                // Only indices 0 to 6 that are flagged true are written. Example: loadedFields {2:
                // true, 3: true, 5: false, 8: true} writes PROFILE_KEYS[2] and PROFILE_KEYS[3]
                // only.
                if (index < 7 && flags.get(index)) {
                final String key = AccountSettings.PROFILE_KEYS[index];
                final String value = (String) settings.profileValues.get(key);
                // A null value skips the key, so an older value already stored under it stays in
                // the file.
                if (value != null) {
                    editor.putString(key, value);
                }
                }
            }

            // Location keys are written whenever present, regardless of loadedFields.
            final String city = (String) settings.profileValues.get("user_city");
            if (city != null) editor.putString("user_city", city);
            final String state = (String) settings.profileValues.get("user_state");
            if (state != null) editor.putString("user_state", state);
            final String country = (String) settings.profileValues.get("user_country");
            if (country != null) editor.putString("user_country", country);
            // apply() writes asynchronously and reports no error; other failures in this method
            // are dropped by the empty catch.
            editor.apply();
        } catch (Exception e) { }
    }

    /**
     * Shows the fields if all are loaded; otherwise restores them from the caches
     * or requests a fresh load.
     */
    private void loadFromDiskCache() {
        // complete needs all seven profile values plus at least one location value. Example: seven
        // values with only user_country set count as complete; seven values with no location do
        // not.
        boolean complete = true;
        try {
            for (int i = 0; i < 7; i++) {
                if (settings.profileValues.get(AccountSettings.PROFILE_KEYS[i]) == null) {
                    complete = false;
                    break;
                }
            }
            if (complete) {
                complete = settings.profileValues.get("user_city") != null
                        || settings.profileValues.get("user_state") != null
                        || settings.profileValues.get("user_country") != null;
            }
        } catch (Exception e) {
            // If profileValues cannot be read, nothing is posted or loaded at all.
            return;
        }

        final Handler handler = settings.mainHandler;
        try {
            if (complete) {
                // When everything is present, the only step is refreshing the views on the main
                // thread (code 4).
                handler.post(new AccountSettingsTask(settings, 4));
            } else if (!settings.restoreCachedValues()) {
                // FileCache fallback
                final MappedKeyValueStore cacheFile = settings.cacheFile;
                // The file cache entry for this user id is tried only after restoreCachedValues
                // reports false.
                if (cacheFile != null) {
                    try {
                        final TypedHolder holder = cacheFile.getPrefixed(settings.userId);
                        if (holder != null) {
                            // A missing or empty map falls through to the preferences step rather
                            // than posting an empty update.
                            final Map diskData = (Map) holder.target;
                            if (diskData != null && !diskData.isEmpty()) {
                                final ArrayMap result = new ArrayMap<>(16);
                                result.putAll(diskData);
                                // Returns right after posting, so neither preferences nor a fresh
                                // load is tried when the file cache had data.
                                handler.post(new SettingsMapUpdater(settings, result, 0));
                                return;
                            }
                        }
                    } catch (Exception e) { }
                }

                // SharedPreferences fallback, then a fresh load
                if (!settings.loadFromPrefs()) {
                    // Last resort, used when the preferences file also yields nothing.
                    settings.requestLoad();
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public final void run() {
        // Codes 0 and 1 act the same; fetchDocument uses 0 for a missing document and 1 for a
        // failure.
        switch (k) {
            case 0:{
                settings.fetchInFlight = false;
                break;
            }
        
        case 1:  {
            settings.fetchInFlight = false;
            break;
        }
              // Blocks the running thread until settings is destroyed, so code 2 needs a thread
              // that can be held for the screen's lifetime.
              case 2: {drainPendingWrites();break;}
              case 3: {saveToPrefs();break;}
              case 4:  {settings.updateViews();break;}
              case 5: {
            // Native cache; disabled when the native code is missing
            if (settings.nativeCacheEnabled) {
                try {
                    // An UnsatisfiedLinkError turns the native cache off on settings, so later
                    // code 5 runs skip this call.
                    AccountSettings.readNativeCache(settings);
                } catch (UnsatisfiedLinkError e) {
                    settings.nativeCacheEnabled = false; // Disable on failure
                }
            }

            // Schedules the cache lookup (code 10, the default branch) off the main thread unless
            // the screen is gone or has no user.
            if (!settings.destroyed.get() && settings.userId != null) {
            settings.executor.execute(new AccountSettingsTask(settings, 10));
          }

            // requestLoad runs here whenever the data is not yet loaded, regardless of the lookup
            // just queued.
            if (!settings.dataLoaded) {settings.requestLoad();}
            break;
        }

        case 6:{settings.throttledRefresh(R.string.info_update_failed);break;}  

        case 7:{executeOnce();break;} 

        case 8:{settings.flushPendingWrites();break;} 

        case 9:{fetchDocument();break;}

        // Reached by code 10 and any other unmatched code.
        default:{loadFromDiskCache();break;}
        }
    }
}
