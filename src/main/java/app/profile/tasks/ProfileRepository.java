/*
 * Keeps user profile maps read from the Firestore users collection. They are held in an in-memory
 * LRU and mirrored as files under the app cache's profile_v2 directory. loadProfile serves fresh
 * memory entries at once, serves and refreshes older valid ones, answers null for ids in
 * missingIds, joins a pending TaskCompletionSource when one exists, and otherwise hands the lookup
 * to the shared executor. fetchProfile is the Firestore read, guarded by the inFlight set.
 * saveProfile writes memory at once and disk in the background. deliver calls listeners directly
 * on the main looper and otherwise posts them through the executor.
 */
package app.profile.tasks;

import com.google.firebase.auth.FirebaseUser;
import app.chat.handlers.DispatchTask;
import app.listeners.FailureHandler;
import app.listeners.MultiSuccessListener;
import app.listeners.SuccessDispatcher;
import app.tasks.ActionRunnable;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.time.Clock;
import androidx.collection.LruCache;
import executors.ExecutorPool;
import dialogs.DialogRequest;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
/* Library code (firebase-crashlytics SettingsController, imports of logDebug/loadCachedSettings/getCurrentSettings): out of the build, see README.
import settings.AppSettings;
import storage.ActivityRef;
*/
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import ui.listeners.AppExecutors;
/* Library code (firebase-crashlytics SettingsController, imports of logDebug/loadCachedSettings/getCurrentSettings): out of the build, see README.
import util.StringBuilderUtils;
*/

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class ProfileRepository
implements Provider {
    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * built repository.
     */
    public static volatile ProfileRepository instance = null;
    /**
     * These fields are declared as Object and cast at each use, so the constructor's choices are
     * what every method relies on. It sets an LruCache of CacheEntry2 keyed by id, a
     * ConcurrentHashMap of TaskCompletionSource, two concurrent id sets, the application Context,
     * a File directory and the ExecutorPool.
     */
    public Object memoryCache;
    public Object pendingRequests;
    /**
     * Ids whose Firestore read is under way. fetchProfile uses the add itself as the test.
     */
    public Object inFlight;
    /**
     * Ids known to have no profile. loadProfile answers null for them without a read, and
     * saveProfile takes an id out before caching it.
     */
    public Object missingIds;
    public Object appContext;
    /**
     * Uid of the signed-in user at construction. currentUserId overwrites it on every call, so it
     * follows sign-in changes.
     */
    public Object userId;
    public Object executor;
    public Object usersCollection;
    public Object cacheDir;

    public ProfileRepository(Context context) {
        // androidx LruCache counts each entry as 1 unless sizeOf is overridden, so this holds up
        // to 256 profiles before evicting the least recently used.
        this.memoryCache = new LruCache(256);
        this.pendingRequests = new ConcurrentHashMap(32);
        this.inFlight = Collections.newSetFromMap(new ConcurrentHashMap());
        this.missingIds = Collections.newSetFromMap(new ConcurrentHashMap());
        // Keeping the application context rather than the caller's keeps this long-lived singleton
        // from holding on to an activity.
        Context appContext = context.getApplicationContext();
        this.appContext = appContext;
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        this.userId = currentUser != null ? currentUser.getUid() : null;
        ExecutorPool executorPool = AppExecutors.instance;
        this.executor = executorPool;
        this.usersCollection = FirebaseFirestore.getInstance().collection("users");
        File file = new File(appContext.getCacheDir(), "profile_v2");
        this.cacheDir = file;
        if (!file.exists()) {
            file.mkdirs();
        }
        // Background work is queued on the shared pool as soon as the repository is built, before
        // any caller has used it.
        executorPool.execute(new ActionRunnable(this, 16), 2);
    }

    /**
     * The unlocked check keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from building two repositories. Only the first caller's context
     * is ever used.
     */
    public static ProfileRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ProfileRepository.class) {
                if (instance == null) {
                    ProfileRepository.instance = new ProfileRepository(context);
                }
            }
        }
        return instance;
    }

    /* Library code (firebase-crashlytics SettingsController: logDebug): out of the build, see README.
    public static void logDebug(String prefix, JSONObject json) {
        StringBuilder stringBuilder = StringBuilderUtils.newBuilder(prefix);
        stringBuilder.append(json.toString());
        String message = stringBuilder.toString();
        if (!Log.isLoggable("FirebaseCrashlytics", 3)) return;
        Log.d("FirebaseCrashlytics", message, null);
    }
    */

    public final void fetchProfile(String profileId) {
        Set set = (Set)this.inFlight;
        // Set.add returns false when the id is already present. Concurrent fetches of one id
        // therefore collapse into a single Firestore read.
        if (!set.add(profileId)) return;
        // Success and failure callbacks run on the executors given here, and each listener
        // receives this repository and the id.
        ReportedUsersClickHandler successExecutor = new ReportedUsersClickHandler(this, 2);
        Task task = ((CollectionReference)this.usersCollection).document(profileId).get().addOnSuccessListener(successExecutor, new SuccessDispatcher(18, this, profileId));
        ReportedUsersClickHandler failureExecutor = new ReportedUsersClickHandler(this, 3);
        FailureHandler failureHandler = new FailureHandler(3, this, profileId);
        task.addOnFailureListener(failureExecutor, failureHandler);
    }

    public final void saveProfile(String profileId, Map map) {
        ((Set)this.missingIds).remove(profileId);
        long l = System.currentTimeMillis();
        // The entry is stamped with the save time. Both loadProfile's 30-minute freshness test and
        // isValid measure from this stamp.
        CacheEntry2 cacheEntry = new CacheEntry2(map, l);
        ((LruCache)this.memoryCache).put(profileId, cacheEntry);
        File file = (File)this.cacheDir;
        Charset charset = CacheFileReader.CHARSET;
        // A null map still replaces the memory entry but is never written to disk.
        if (map != null) {
            DispatchTask dispatchTask = new DispatchTask(file, profileId, map, 24);
            ((ExecutorPool)this.executor).execute(dispatchTask, 2);
        }
    }

    public final void deliver(OnSuccessListener onSuccessListener, Map map) {
        // A null listener means the caller wants no result, so nothing is called or posted.
        if (onSuccessListener == null) {
            return;
        }
        Looper looper = Looper.myLooper();
        Looper looper2 = Looper.getMainLooper();
        // On the main looper the listener is called synchronously, so the result arrives before
        // deliver returns. From any other thread the call is wrapped in a task and posted through
        // the executor.
        if (looper == looper2) {
            onSuccessListener.onSuccess(map);
            return;
        }
        app.chat.messages.DispatchTask dispatchTask = new app.chat.messages.DispatchTask(15, onSuccessListener, map);
        ((ExecutorPool)this.executor).post(dispatchTask);
    }

    /* Library code (firebase-crashlytics SettingsController: loadCachedSettings, getCurrentSettings): out of the build, see README.
    public final AppSettings loadCachedSettings(int cacheBehavior) {
        AppSettings settings = null;
        try {
            if (StringBuilderUtils.sameValue(2, cacheBehavior)) {
                return null;
            }
            JSONObject json = ((ActivityRef)this.cacheDir).readCachedSettings();
            if (json == null) {
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "No cached settings data found.", null);
                }
                return null;
            }
            AppSettings loadedSettings = ((androidx.lifecycle.I_2)this.executor).B(json);
            ProfileRepository.logDebug("Loaded cached settings: ", json);
            long currentTimeMillis = System.currentTimeMillis();
            if (!StringBuilderUtils.sameValue(3, cacheBehavior) && loadedSettings.expiresAt < currentTimeMillis) {
                if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                    Log.v("FirebaseCrashlytics", "Cached settings have expired.", null);
                }
                return null;
            }
            settings = loadedSettings;
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Returning cached settings.", null);
            }
            return settings;
        }
        catch (Exception exception) {
            Log.e("FirebaseCrashlytics", "Failed to get cached settings", exception);
            return settings;
        }
    }

    public final AppSettings getCurrentSettings() {
        return (AppSettings)((AtomicReference)this.inFlight).get();
    }
    */

    private String currentUserId() {
        // Reads the signed-in user from FirebaseAuth on every call and stores the uid in userId.
        // Returns null when nobody is signed in.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        String uid = currentUser != null ? currentUser.getUid() : null;
        this.userId = uid;
        return uid;
    }

    public final Map getCachedProfile() {
        // Only the signed-in user's own profile is looked up here; when signed out the result is
        // null.
        String currentUserId = this.currentUserId();
        if (currentUserId == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        CacheEntry2 cacheEntry = (CacheEntry2)((LruCache)this.memoryCache).get(currentUserId);
        if (cacheEntry != null && cacheEntry.isValid(now)) {
            return cacheEntry.data;
        }
        // A missing or invalid memory entry falls back to the disk copy, which must also pass
        // isValid. The disk copy is returned without being put into the memory cache.
        cacheEntry = CacheFileReader.read((File)this.cacheDir, currentUserId);
        if (cacheEntry == null) return null;
        if (!cacheEntry.isValid(now)) return null;
        return cacheEntry.data;
    }

    @Override
    public final Object get() {
        Context context = (Context)((Provider)this.appContext).get();
        BackendRegistry backendRegistry = (BackendRegistry)((Provider)this.userId).get();
        EventStore eventStore = (EventStore)((Provider)this.executor).get();
        WorkScheduler workScheduler = (WorkScheduler)((Provider)this.usersCollection).get();
        Executor executor = (Executor)((Provider)this.cacheDir).get();
        SynchronizationGuard syncGuard = (SynchronizationGuard)((Provider)this.memoryCache).get();
        Clock clock = (Clock)((Provider)this.pendingRequests).get();
        Clock secondClock = (Clock)((Provider)this.inFlight).get();
        ClientHealthMetricsStore metricsStore = (ClientHealthMetricsStore)((Provider)this.missingIds).get();
        Uploader uploader = new Uploader(context, backendRegistry, eventStore, workScheduler, executor, syncGuard, clock, secondClock, metricsStore);
        return uploader;
    }

    public final void loadProfile(String profileId, OnSuccessListener onSuccessListener) {
        // A null or empty id skips every lookup and is answered with null.
        if (profileId != null && !profileId.isEmpty()) {
            long l = System.currentTimeMillis();
            // For example, an entry saved 40 minutes ago is 2,400,000 ms old. That is past the
            // 1,800,000 ms limit, so it falls through to the isValid test below.
            CacheEntry2 cacheEntry = (CacheEntry2)((LruCache)this.memoryCache).get(profileId);
            // Cached within the last 30 minutes: deliver without refreshing.
            if (cacheEntry != null && l - cacheEntry.timestamp < 1800000L) {
                this.deliver(onSuccessListener, cacheEntry.data);
                return;
            }
            // Older but still valid: deliver the cached copy and refresh it.
            if (cacheEntry != null && cacheEntry.isValid(l)) {
                this.deliver(onSuccessListener, cacheEntry.data);
                this.fetchProfile(profileId);
                return;
            }
            // Checked only after the memory cache, so a profile saved later for the id is served
            // instead of the earlier miss.
            if (((Set)this.missingIds).contains(profileId)) {
                this.deliver(onSuccessListener, null);
                return;
            }
            // A pending TaskCompletionSource means a load is already running for this id. The
            // listener is chained to its task instead of starting another load.
            TaskCompletionSource taskCompletionSource = (TaskCompletionSource)((ConcurrentHashMap)this.pendingRequests).get(profileId);
            if (taskCompletionSource != null) {
                if (onSuccessListener == null) return;
                Task task = taskCompletionSource.getTask();
                ProfileTaskListener pendingResultListener = new ProfileTaskListener(this, onSuccessListener, 0);
                task.addOnSuccessListener(pendingResultListener);
                return;
            }
            // Nothing is cached or pending, so the lookup moves off the calling thread onto the
            // pool, carrying the id and the listener.
            DispatchTask dispatchTask = new DispatchTask(this, profileId, onSuccessListener, 26);
            ((ExecutorPool)this.executor).execute(dispatchTask, 8);
            return;
        }
        this.deliver(onSuccessListener, null);
    }

    public final void requestProfile(String profileId, MessageCallback messageCallback) {
        // Signed-out callers get a DialogRequest posted through the executor instead of a load.
        if (this.currentUserId() == null) {
            DialogRequest dialogRequest = new DialogRequest(2131886905, 3, this);
            ((ExecutorPool)this.executor).post(dialogRequest);
            return;
        }
        // Null or empty ids are dropped silently here, whereas loadProfile would deliver null for
        // them.
        if (profileId != null && !profileId.isEmpty()) {
            // This wrapper, built from the repository, the id and the possibly null callback, is
            // the listener loadProfile delivers to.
            MultiSuccessListener multiSuccessListener = new MultiSuccessListener(this, profileId, messageCallback, 9, false);
            this.loadProfile(profileId, multiSuccessListener);
        }
    }

    /**
     * Merges a partial change into the stored profile. It starts from the valid cached map
     * (memory, else disk, else empty), puts every entry of map, removes every key in set, and
     * saves the result. For example, current {a:1, b:2} with map {b:3, c:4} and set {a} gives
     * {b:3, c:4}. A key present in both map and set ends up removed, because removal runs last.
     */
    public final void updateProfile(String profileId, Map map, Set set) {
        if (profileId == null) {
            return;
        }
        long l = System.currentTimeMillis();
        CacheEntry2 cacheEntry = (CacheEntry2)((LruCache)this.memoryCache).get(profileId);
        if (cacheEntry == null || !cacheEntry.isValid(l)) {
            cacheEntry = CacheFileReader.read((File)this.cacheDir, profileId);
        }
        Map current = cacheEntry != null && cacheEntry.isValid(l) ? cacheEntry.data : Collections.emptyMap();
        // Working on a new HashMap means neither the cached map nor the immutable empty map is
        // modified in place.
        HashMap hashMap = new HashMap(current);
        if (map != null && !map.isEmpty()) {
            hashMap.putAll(map);
        }
        if (set != null && !set.isEmpty()) {
            hashMap.keySet().removeAll(set);
        }
        this.saveProfile(profileId, hashMap);
    }

    public ProfileRepository() {}
}
