/*
 * Shows four notification switches (matches, chats, likes, visits) and keeps their states as
 * "yes"/"no" strings in the in-memory prefValues store, mirrored to SharedPreferences, an optional
 * native cache and a file-backed MappedKeyValueStore. onCreate binds the views, seeds the switches
 * and the alertFlags bit mask from SharedPreferences, starts a daemon event thread and submits a
 * task to the worker pool. loadSettings tries each stored source in turn, falling back to the
 * user's Firestore document, and applySwitchStates copies the result onto the switches and clears
 * initialLoad, which unlocks onClick. Clicks queue KeyValue events that onPause and onTrimMemory
 * drain into pendingValues. flushPending then sends those values either through the native batch
 * call or as a DispatchTask on the worker pool.
 */
package com.chat.chinadating.Settings;

import app.listeners.ViewClickHandler;
import app.listeners.FirestoreResultHandler;
import app.listeners.ActionClickListener;

import app.chat.handlers.AlertDialogBuilder;
import app.chat.handlers.CacheLock;
import app.chat.handlers.LruCache2;
import app.chat.handlers.AccountBinding;
import app.chat.handlers.UiActionRunnable;
import app.chat.handlers.MappedKeyValueStore;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.NotificationRunnable;
import app.chat.handlers.FailureDispatcher;
import app.chat.handlers.DispatchTask;
import storage.KeyValue;

import androidx.core.app.NotificationManagerCompat;

import databinding.ActivityBinding;

import viewbinding.ActivityCommentsBinding;

import pool.ObjectPool;



import com.google.firebase.auth.FirebaseUser;

import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.chat.chinadating.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.messenger.MessengerIpcClient;

import views.ViewFinder;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

/**
 * Implements ComponentCallbacks2 so that, once registered on the application in onCreate, it
 * receives onTrimMemory and onLowMemory for memory-pressure handling.
 */
public final class NotificationActivity extends AppCompatActivity implements View.OnClickListener, ComponentCallbacks2 {

    /**
     * Intent carrying the platform's general settings action.
     */
    public static final Intent launchIntent = new Intent("android.settings.SETTINGS");
    /**
     * The four alert arrays are parallel: index i of alertKeys, switchIds, alertBits and
     * messageIds all describe the same alert, so their order must stay aligned.
     */
    public static final String[] alertKeys = {"alert_match", "alert_chats", "alert_likes", "alert_visits"};
    /**
     * View ids of the switches, in the same order as alertKeys; onCreate uses them to fill keyById
     * and switchById.
     */
    public static final int[] switchIds = {R.id.switchAlertMatches, R.id.switchAlertChats, R.id.switchAlertLikes, R.id.switchAlertVisits};
    // Bit flag for each entry of alertKeys
    public static final byte[] alertBits = {1, 2, 4, 8};
    /**
     * For alert i, messageIds[i][0] is shown when it is turned off and messageIds[i][1] when it is
     * turned on, chosen in onClick with enabled ? 1 : 0.
     */
    public static final int[][] messageIds = {{R.string.alert_disabled_match, R.string.alert_enabled_match}, {R.string.alert_disabled_chat, R.string.alert_enabled_chat}, {R.string.alert_disabled_like, R.string.alert_enabled_like}, {R.string.alert_disabled_visit, R.string.alert_enabled_visit}};

    /**
     * Firebase uid of the signed-in user; onCreate finishes the activity when there is none, and
     * it is used as the cache and document key.
     */
    public String userId;
    public ActivityBinding binding;
    public SharedPreferences prefs;
    public AlertDialog dialog;
    public FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Stays true until applySwitchStates runs; while it is true, onClick ignores every switch tap
     * and onResume may post the load runnable again.
     */
    public boolean initialLoad = true;
    public final ActivityTracker lifecycle = ActivityTracker.instance;
    public NotificationManagerCompat gate;

    /**
     * Set after super.onDestroy(); the loaders, the click handler, the flush and the toast
     * throttle check it so that no work continues after teardown.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * True under memory pressure: scheduleFlush then flushes at once, and throttleNotify and
     * onClick stop posting messages.
     */
    public final AtomicBoolean trimmed = new AtomicBoolean(false);
    public final WeakReference contextRef = new WeakReference<>(this);
    /**
     * Bit i is set when alert i is on, using alertBits; for example, matches and likes on gives 1
     * | 4 = 5.
     */
    public byte alertFlags;
    /**
     * Current value per alert key, "yes" or "no"; note the argument order put(value, key), with
     * the value first.
     */
    public final AlertDialogBuilder prefValues = new AlertDialogBuilder(16, 0);
    /**
     * keyById maps a switch view id to its alert key; switchById maps the same id to the
     * SwitchCompat itself.
     */
    public final SparseArray keyById = new SparseArray<>(4);
    public final SparseArray switchById = new SparseArray<>(4);
    /**
     * Pools of reusable collections, prefilled in onCreate; flushPending acquires from mapCache
     * and setCache, and clearCaches empties and returns objects to them.
     */
    public final ObjectPool arrayMapCache = new ObjectPool(2);
    public final ObjectPool mapCache = new ObjectPool(3);
    public final ObjectPool setCache = new ObjectPool(3);
    /**
     * Changes waiting to be flushed, keyed by alert key with the latest value winning; emptied by
     * flushPending.
     */
    public final AlertDialogBuilder pendingValues = new AlertDialogBuilder(9, 0);
    /**
     * Number of scheduleFlush calls since the last flush; it drives the debounce delay and is
     * reset to 0 by flushPending.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Supplies the locks held while writing prefValues: onClick locks on the key's hashCode and
     * saveAlerts locks on 0.
     */
    public final LruCache2 lockPool = new LruCache2(0, (byte) 0);
    public volatile Toast toast;
    /**
     * Time of the last message accepted by throttleNotify, used for its 350 ms spacing.
     */
    public long lastNotifyTime = 0;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runnable that scheduleFlush posts and that onPause and onTrimMemory cancel before flushing
     * directly.
     */
    public final NotificationRunnable flushTask = new NotificationRunnable(this, 2);
    /**
     * Direct buffer in native byte order, handed to updateBatchSIMD; each char takes 2 bytes and
     * each length prefix 4, so the whole batch must fit in 8192 bytes.
     */
    public final ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder());

    /**
     * Time of the first change in the current debounce batch, set when pendingCount goes from 0 to
     * 1.
     */
    public long batchStartTime = 0;
    /**
     * Holds KeyValue events from onClick; when offer fails, the value goes straight into
     * pendingValues instead.
     */
    public final MessengerIpcClient pendingQueue = new MessengerIpcClient(64);
    /**
     * Worker pool with at least 2 threads; the last argument selects async (FIFO) mode for tasks
     * that are never joined. It runs the startup task and DispatchTask flushes, and onDestroy
     * shuts it down.
     */
    public final ForkJoinPool workerPool = new ForkJoinPool(
        Math.max(2, Runtime.getRuntime().availableProcessors()),
        ForkJoinPool.defaultForkJoinWorkerThreadFactory,
        null,
        true
    );
    /**
     * Daemon thread started in onCreate and interrupted in onDestroy.
     */
    public Thread eventThread;
    /**
     * Cleared whenever a native call throws UnsatisfiedLinkError, after which every native path is
     * skipped.
     */
    public boolean nativeReady = false;

    public MappedKeyValueStore cacheStore;

    static {
        // Every Throwable is swallowed so the class still loads without the library; the native
        // methods then throw UnsatisfiedLinkError, which callers catch and turn into nativeReady =
        // false.
        try {
            System.loadLibrary("notification-native");
        } catch (Throwable __) {
        }
    }

    /**
     * Receives the serialized batch from flushPending with the entry count as limit; a true result
     * means the batch was accepted and pendingValues can be cleared.
     */
    private native boolean updateBatchSIMD(ByteBuffer buffer, int limit);
    private native void prefetchDocumentCache(String documentId);
    private native String getFromNativeCache(String documentId, String field);
    private native void putInNativeCache(String documentId, String field, String value);
    private native boolean hasNativeCacheData(String documentId);

    @Override
    public final void onCreate(Bundle box) {
        super.onCreate(box);
        // Paired with the unregister call in onDestroy; without it, the trim callbacks would not
        // reach this activity.
        getApplication().registerComponentCallbacks(this);
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Views are inflated and checked one by one instead of through a generated binding, so a
        // layout missing any required view fails with a clear message.
        View rootView = getLayoutInflater().inflate(R.layout.activity_notification, null, false);
        // idFound always holds the id currently being checked, so the exception at the end names
        // the first missing view; if switchAlertLikes is absent, it names that id.
        int idFound = R.id.layoutAppBar;

        if ((AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.layoutAppBar) != null) {
            idFound = R.id.switchAlertChats;
            SwitchCompat switchChats = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchAlertChats);
            if (switchChats != null) {
                idFound = R.id.switchAlertLikes;
                SwitchCompat switchLikes = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchAlertLikes);
                if (switchLikes != null) {
                    idFound = R.id.switchAlertMatches;
                    SwitchCompat switchMatches = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchAlertMatches);
                    if (switchMatches != null) {
                        idFound = R.id.switchAlertVisits;
                        SwitchCompat switchVisits = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switchAlertVisits);
                        if (switchVisits != null) {
                            idFound = R.id.textViewAlertChatsTitle;
                            if ((TextView) ViewBindings.findChildViewById(rootView, R.id.textViewAlertChatsTitle) != null) {
                                idFound = R.id.textViewAlertLikesTitle;
                                if ((TextView) ViewBindings.findChildViewById(rootView, R.id.textViewAlertLikesTitle) != null) {
                                    idFound = R.id.textViewAlertMatchesTitle;
                                    if ((TextView) ViewBindings.findChildViewById(rootView, R.id.textViewAlertMatchesTitle) != null) {
                                        idFound = R.id.textViewAlertVisitsTitle;
                                        if ((TextView) ViewBindings.findChildViewById(rootView, R.id.textViewAlertVisitsTitle) != null) {
                                            idFound = R.id.toolbar;
                                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                            if (toolbar != null) {
                                                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
                                                // Only the root, the four switches and the toolbar
                                                // are kept; the title TextViews are checked for
                                                // presence but not stored.
                                                binding = new ActivityBinding(coordinatorLayout, switchChats, switchLikes, switchMatches, switchVisits, toolbar, 6);
                                                setContentView(coordinatorLayout);
                                                // Private preferences file holding one boolean per
                                                // alert key; it seeds the switches below and is a
                                                // fallback source in loadSettings.
                                                prefs = getSharedPreferences("NotificationPrefs", MODE_PRIVATE);
                                                gate = NotificationManagerCompat.from(this);
                                                Window window = getWindow();
                                                window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                                View decorView = window.getDecorView();
                                                /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                AccountBinding insetsCompat = new AccountBinding(decorView);
                                                */
                                                View insetsCompat = (decorView);
                                                WindowInsetsControllerCompat insetsController;

                                                // Every API-level branch builds the same compat
                                                // controller from the window and decor view, so the
                                                // light status-bar call below runs on every version.
                                                if (Build.VERSION.SDK_INT >= 30) {
                                                    WindowInsetsController windowInsetsController = window.getInsetsController();
                                                    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, insetsCompat);
                                                    /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                    controller.window = window;
                                                    */
                                                    insetsController = controller;
                                                } else if (Build.VERSION.SDK_INT >= 26) {
                                                    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, insetsCompat);
                                                    insetsController = controller;
                                                } else if (Build.VERSION.SDK_INT >= 23) {
                                                    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, insetsCompat);
                                                    insetsController = controller;
                                                } else {
                                                    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, insetsCompat);
                                                    insetsController = controller;
                                                }

                                                // Dark status-bar icons, needed to stay visible on
                                                // the white status bar set above.
                                                insetsController.setAppearanceLightStatusBars(true);
                                                setSupportActionBar((Toolbar) binding.toolbar);
                                                ActionBar actionBar = getSupportActionBar();
                                                if (actionBar != null) {
                                                    actionBar.setTitle(R.string.notification_action);
                                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                                    actionBar.show();

                                                    // Setup continues only with a signed-in user;
                                                    // otherwise the code falls through to finish().
                                                    FirebaseAuth auth = FirebaseAuth.getInstance();
                                                    FirebaseUser user = auth.getCurrentUser();
                                                    if (user != null) {
                                                        userId = user.getUid();
                                                        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 4));
                                                        // Dialog shown whenever system notifications are off
                                                        // for the app, both here, in onResume and when a
                                                        // switch is tapped.
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                                        builder.setTitle(R.string.warning_notification);
                                                        builder.setMessage(R.string.warning_notification);
                                                        builder.setPositiveButton(R.string.notification_action, new ActionClickListener(this, 4));
                                                        builder.setNegativeButton(R.string.button_cancel, null);
                                                        dialog = builder.create();

                                                        // Both lookup maps must be filled before the next
                                                        // loop, because that loop reads switchById.
                                                        for (int i = 0; i < alertKeys.length; i++) {
                                                            keyById.put(switchIds[i], alertKeys[i]);
                                                            switchById.put(switchIds[i], findSwitch(switchIds[i]));
                                                        }

                                                        for (int i = 0; i < switchIds.length; i++) {
                                                            View switchView = findSwitch(switchIds[i]);
                                                            if (switchView != null) {
                                                                switchView.setOnClickListener(this);
                                                            }

                                                            // A key that has never been saved reads as false, so
                                                            // a fresh install shows every switch off until
                                                            // loadSettings supplies values.
                                                            boolean isChecked = prefs.getBoolean(alertKeys[i], false);
                                                            SwitchCompat switchCompat = (SwitchCompat) switchById.get(switchIds[i]);
                                                            if (switchCompat != null) {
                                                                switchCompat.setChecked(isChecked);
                                                            }

                                                            int index = indexOfKey(alertKeys[i]);
                                                            if (index >= 0) {
                                                                // Sets or clears this alert's bit; with matches on
                                                                // and chats off, alertFlags changes 0 -> 1 and then
                                                                // stays 1.
                                                                byte flag = isChecked ? (byte) (alertFlags | alertBits[index]) : (byte) (alertFlags & ~(byte) alertBits[index]);
                                                                alertFlags = flag;
                                                            }
                                                        }

                                                        // Prefills each pool with two empty collections; the
                                                        // first exception stops further prefilling.
                                                        for (int i = 0; i < 2; i++) {
                                                            try {
                                                                arrayMapCache.release(new ArrayMap(4));
                                                                mapCache.release(new HashMap(8));
                                                                setCache.release(new HashSet(8));
                                                            } catch (Exception __) {
                                                                break;
                                                            }
                                                        }

                                                        // A daemon thread does not keep the process alive;
                                                        // onDestroy interrupts it.
                                                        eventThread = new Thread(new NotificationRunnable(this, 4), "NotificationEventProcessor");
                                                        eventThread.setDaemon(true);
                                                        eventThread.start();

                                                        try {
                                                            // nativeReady stays true only if the store below
                                                            // opens without throwing; later native calls can
                                                            // still clear it.
                                                            nativeReady = true;
                                                            String cachePath = getFilesDir() + "/notify_cache.bin";
                                                            cacheStore = new MappedKeyValueStore(cachePath, 1);
                                                        } catch (Exception | UnsatisfiedLinkError __) {
                                                            nativeReady = false;
                                                        }

                                                        workerPool.execute(new NotificationRunnable(this, 3));
                                                        // Warns at once if the app cannot post
                                                        // notifications; the dialog is reused, not rebuilt,
                                                        // and is shown only when not already visible.
                                                        if (!gate.areNotificationsEnabled()) {
                                                            Dialog dialog = this.dialog;
                                                            if (dialog != null && !dialog.isShowing()) {
                                                                this.dialog.show();
                                                            }
                                                        }
                                                        return;
                                                    }
                                                }
                                                finish();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view is missing or no toolbar was found; the message
        // carries the resource name of idFound.
        String resourceName = rootView.getResources().getResourceName(idFound);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        getApplication().unregisterComponentCallbacks(this);

        // Interrupting the event thread lets it stop; the field is nulled so no further reference
        // is kept.
        if (eventThread != null) {
            eventThread.interrupt();
            eventThread = null;
        }

        // Passing null removes every pending callback, including a delayed flushTask, so no flush
        // runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        destroyed.set(true);

        // Stops the pool at once, waits up to 300 ms, and repeats the shutdown if it has not
        // terminated or the wait is interrupted.
        workerPool.shutdownNow();
        try {
            if (!workerPool.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                workerPool.shutdownNow();
            }
        } catch (InterruptedException __) {
            workerPool.shutdownNow();
        }

        // Unflushed changes are dropped here; they are normally flushed earlier, in onPause.
        pendingValues.clear();
        while (pendingQueue.poll() != null) {
        }

        // Dismissing a visible dialog before teardown keeps it from outliving its window.
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (cacheStore != null) {
            try {
                cacheStore.close();
            } catch (Exception __) {
            }
        }

        // References are released so that nothing reached from late callbacks holds the binding or
        // the Firestore instance.
        toast = null;
        this.dialog = null;
        binding = null;
        firestore = null;
        userId = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Tells the shared tracker that this screen has left the foreground.
        lifecycle.setForeground(false);
        // A delayed flush is cancelled because the flush below handles everything now.
        handler.removeCallbacks(flushTask);

        KeyValue event;
        // Drains queued click events into pendingValues; if a key appears more than once, the
        // later event overwrites the earlier one.
        while ((event = (KeyValue) pendingQueue.poll()) != null) {
            String key = event.key;
            String value = event.value;
            pendingValues.put(value, key);
        }

        flushPending();

        if (cacheStore != null) {
            try {
                // Asks the file store's buffer to write its contents out; any failure is ignored.
                cacheStore.buffer.force();
            } catch (Throwable __) {
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycle.setForeground(true);
        boolean allValuesPresent = true;

        // The settings count as loaded only when all four keys have a value in prefValues.
        for (String key : alertKeys) {
            if (prefValues.get(key) == null) {
                allValuesPresent = false;
                break;
            }
        }

        // Posts the same mode-0 runnable that loadSettings posts once values are ready, but only
        // before the first applySwitchStates has cleared initialLoad.
        if (allValuesPresent && initialLoad) {
            handler.post(new NotificationRunnable(this, 0));
        }

        // Rechecked on each resume, since notifications may have been turned on or off in system
        // settings while the screen was away.
        if (!gate.areNotificationsEnabled()) {
            Dialog dialog = this.dialog;
            if (dialog != null && !dialog.isShowing()) {
                this.dialog.show();
            }
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_RUNNING_LOW and every higher level set trimmed and flush pending changes at
        // once; lower levels clear trimmed again.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            trimmed.set(true);

            if (toast != null) {
                toast = null;
            }

            // Same drain-and-flush order as onPause: cancel the delayed flush, move queued events
            // into pendingValues, then flush.
            handler.removeCallbacks(flushTask);
            KeyValue event;
            while ((event = (KeyValue) pendingQueue.poll()) != null) {
                pendingValues.put(event.value, event.key);
            }

            flushPending();
        } else {
            trimmed.set(false);
        }
    }

    @Override
    public final void onLowMemory() {
        // Only raises the trimmed flag; unlike onTrimMemory, it does not flush.
        trimmed.set(true);
        if (toast != null) {
            toast = null;
        }
    }

    /**
     * Loads the four alert values from the first source that has all of them, in this order:
     * prefValues, the native cache, the file store, SharedPreferences, and finally the Firestore
     * users document. Each source that succeeds stores the values through saveAlerts and posts the
     * mode-0 runnable.
     */
    public static void loadSettings(NotificationActivity activity) {
        // Without a user id nothing is loaded, and the switches keep the values set in onCreate.
        if (activity.userId != null) {
            try {
                if (activity.nativeReady) {
                    activity.prefetchDocumentCache(activity.userId);
                }
            } catch (UnsatisfiedLinkError __) {
                activity.nativeReady = false;
            }

            if (activity.destroyed.get()) {
                return;
            }

            // Checked again because the native prefetch above may take time while the activity is
            // torn down.
            if (activity.userId == null) {
                return;
            }

            boolean allValuesPresent = true;
            for (String key : alertKeys) {
                if (activity.prefValues.get(key) == null) {
                    allValuesPresent = false;
                    break;
                }
            }

            // Values are already in memory, so only the UI update is posted.
            if (allValuesPresent) {
                activity.handler.post(new NotificationRunnable(activity, 0));
                return;
            }

            if (activity.nativeReady) {
                try {
                    // The native cache is used only if all four fields are present; a single null
                    // sends the lookup to the next source.
                    if (activity.hasNativeCacheData(activity.userId)) {
                        String[] values = new String[alertKeys.length];
                        boolean allCached = true;
                        for (int i = 0; i < alertKeys.length; i++) {
                            values[i] = activity.getFromNativeCache(activity.userId, alertKeys[i]);
                            if (values[i] == null) {
                                allCached = false;
                                break;
                            }
                        }
                        if (allCached) {
                            activity.saveAlerts(values[0], values[1], values[2], values[3]);
                            activity.handler.post(new NotificationRunnable(activity, 0));
                            return;
                        }
                    }
                } catch (UnsatisfiedLinkError __) {
                    activity.nativeReady = false;
                }
            }

            if (activity.cacheStore != null) {
                try {
                    ActivityCommentsBinding cachedSettings = activity.cacheStore.getAlerts(activity.userId);
                    if (cachedSettings != null) {
                        String alertMatch = (String) cachedSettings.first;
                        String alertChats = (String) cachedSettings.second;
                        String alertLikes = (String) cachedSettings.third;
                        String alertVisits = (String) cachedSettings.fourth;
                        // All four fields must be non-null; a partial record falls through to the
                        // next source.
                        if (alertMatch != null && alertChats != null && alertLikes != null && alertVisits != null) {
                            activity.saveAlerts(alertMatch, alertChats, alertLikes, alertVisits);
                            activity.handler.post(new NotificationRunnable(activity, 0));
                            return;
                        }
                    }
                } catch (Exception __) {
                }
            }

            // Presence of alert_match alone decides that the preferences are used; each boolean
            // becomes "yes" or "no", and a missing key counts as "no".
            if (activity.prefs.contains("alert_match")) {
                try {
                    String match = activity.prefs.getBoolean("alert_match", false) ? "yes" : "no";
                    String chats = activity.prefs.getBoolean("alert_chats", false) ? "yes" : "no";
                    String likes = activity.prefs.getBoolean("alert_likes", false) ? "yes" : "no";
                    String visits = activity.prefs.getBoolean("alert_visits", false) ? "yes" : "no";
                    activity.saveAlerts(match, chats, likes, visits);
                    activity.handler.post(new NotificationRunnable(activity, 0));
                    return;
                } catch (Exception __) {
                }
            }

            // Until the Firestore result arrives, every alert is "yes" in prefValues, so a later
            // onResume already finds all four values present.
            for (String key : alertKeys) {
                activity.prefValues.put("yes", key);
            }

            if (activity.nativeReady) {
                try {
                    activity.prefetchDocumentCache(activity.userId);
                } catch (UnsatisfiedLinkError __) {
                    activity.nativeReady = false;
                }
            }

            if (activity.destroyed.get()) {
                return;
            }

            // Reads the document users/{userId}; the success and failure results go to the
            // listeners constructed here.
            activity.firestore.collection("users").document(activity.userId).get().addOnSuccessListener(new FirestoreResultHandler(activity, 2)).addOnFailureListener(new FailureDispatcher(activity, 0));
        }
    }

    /**
     * Copies prefValues onto the switches and rebuilds alertFlags from them. Any value other than
     * "yes", including null, counts as off; matches and visits on gives 1 | 8 = 9.
     */
    public static void applySwitchStates(NotificationActivity activity) {
        if (activity.binding == null || activity.destroyed.get()) {
            return;
        }

        boolean matchEnabled = "yes".equals(activity.prefValues.get("alert_match"));
        boolean chatEnabled = "yes".equals(activity.prefValues.get("alert_chats"));
        boolean likeEnabled = "yes".equals(activity.prefValues.get("alert_likes"));
        boolean visitEnabled = "yes".equals(activity.prefValues.get("alert_visits"));
        activity.alertFlags = (byte) ((matchEnabled ? 1 : 0) | (chatEnabled ? 2 : 0) | (likeEnabled ? 4 : 0) | (visitEnabled ? 8 : 0));
        ((SwitchCompat) activity.binding.switchAlertMatches).setChecked(matchEnabled);
        ((SwitchCompat) activity.binding.switchAlertChats).setChecked(chatEnabled);
        ((SwitchCompat) activity.binding.switchAlertLikes).setChecked(likeEnabled);
        ((SwitchCompat) activity.binding.switchAlertVisits).setChecked(visitEnabled);
        // Clearing this flag is what allows onClick to handle taps from now on.
        activity.initialLoad = false;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps before loading finishes, after teardown, and from any view that is not a
        // SwitchCompat.
        if (destroyed.get() || initialLoad || !(view instanceof SwitchCompat)) {
            return;
        }

        SwitchCompat switchCompat = (SwitchCompat) view;
        int viewId = view.getId();
        // The switch has already toggled by the time the click listener runs, so this is the new,
        // requested state.
        boolean enabled = switchCompat.isChecked();

        if (destroyed.get() || initialLoad) {
            return;
        }

        // While the app cannot post notifications, the switch is reverted to its earlier state and
        // the warning dialog is shown; nothing is saved.
        if (!gate.areNotificationsEnabled()) {
            boolean previous = !enabled;
            SwitchCompat switchCompat2 = (SwitchCompat) switchById.get(viewId);
            if (switchCompat2 != null && switchCompat2.isChecked() != previous) {
                switchCompat2.setChecked(previous);
            }

            Dialog dialog = this.dialog;
            if (dialog != null && !dialog.isShowing()) {
                this.dialog.show();
            }
        } else {
            // Taps from views without an alert key are ignored.
            String key = (String) keyById.get(viewId);
            if (key == null) {
                return;
            }

            int index = indexOfKey(key);
            if (index >= 0) {
                byte flags = alertFlags;
                // Updates only this alert's bit; with flags 5, turning likes (bit 4) off leaves 1.
                flags = enabled ? (byte) (flags | alertBits[index]) : (byte) (flags & ~alertBits[index]);
                alertFlags = flags;
            }

            if (!trimmed.get()) {
                // Picks the on or off message for this alert; it is skipped under memory pressure.
                int messageId = indexOfKey(key) >= 0 ? messageIds[indexOfKey(key)][enabled ? 1 : 0] : 0;
                throttleNotify(messageId);
            }

            String value = enabled ? "yes" : "no";
            // Locked per key hash, so writes to prefValues for the same key are serialized.
            try (CacheLock lock = lockPool.lock(key.hashCode())) {
                prefValues.put(value, key);
            } catch (Exception __) {
            }

            // apply() writes asynchronously, so the preference is updated even if no flush ever
            // runs.
            prefs.edit().putBoolean(key, enabled).apply();

            if (nativeReady) {
                try {
                    putInNativeCache(userId, key, value);
                } catch (UnsatisfiedLinkError __) {
                    nativeReady = false;
                }
            }

            if (cacheStore != null) {
                try {
                    // File-store entries are keyed as "<userId>:<alert key>", the same form used
                    // in saveAlerts.
                    cacheStore.put(userId + ":" + key, value);
                } catch (Exception __) {
                }
            }

            KeyValue event = new KeyValue(key, value);
            // A queued event waits for onPause or onTrimMemory to drain it; if the queue refuses
            // it, the value goes straight to pendingValues and a debounced flush is scheduled.
            if (!pendingQueue.offer(event)) {
                pendingValues.put(value, key);
                scheduleFlush();
            }
        }
    }

    public static void prefetchDocument(NotificationActivity activity, String documentId) {
        // No UnsatisfiedLinkError handling here, unlike the other native call sites, so callers
        // must handle it.
        activity.prefetchDocumentCache(documentId);
    }

    /**
     * Collapses a batch of events to the last value per key, because HashMap.put overwrites in
     * list order; [chats=yes, chats=no] becomes chats=no. It then schedules one flush for the
     * whole batch.
     */
    public final void applyEvents(ArrayList events) {
        if (destroyed.get() || events.isEmpty()) {
            return;
        }

        HashMap map = new HashMap<>(events.size());
        KeyValue event;
        for (Iterator it = events.iterator(); it.hasNext(); map.put(event.key, event.value)) {
            event = (KeyValue) it.next();
        }

        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            pendingValues.put(value, key);
        }

        scheduleFlush();
    }

    /**
     * Sends all pending values in a single batch, first through the native call and, if that does
     * not succeed, through a DispatchTask on the worker pool. pendingValues and pendingCount are
     * reset either way.
     */
    public final void flushPending() {
        if (destroyed.get() || pendingValues.isEmpty()) {
            pendingCount.set(0);
            return;
        }

        boolean nativePassed = false;
        try {
            // Snapshot of pendingValues so the serialized entry count matches the entries written
            // below.
            HashMap map = new HashMap<>();
            Set keys = pendingValues.keys();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) pendingValues.get(key);
                map.put(key, value);
            }

            // Layout: entry count, then user id and each key/value as length-prefixed chars
            synchronized (nativeBuffer) {
                ((Buffer) nativeBuffer).clear();
                // Example size for one entry, alert_chats=no, with a 28-char uid: 4 + 4 + 56 + 4 +
                // 22 + 4 + 4 = 98 bytes.
                nativeBuffer.putInt(map.size());
                nativeBuffer.putInt(userId.length());
                for (char c : userId.toCharArray()) {
                    nativeBuffer.putChar(c);
                }

                it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    String key = (String) entry.getKey();
                    String value = (String) entry.getValue();
                    nativeBuffer.putInt(key.length());
                    for (char c : key.toCharArray()) {
                        nativeBuffer.putChar(c);
                    }
                    nativeBuffer.putInt(value.length());
                    for (char c : value.toCharArray()) {
                        nativeBuffer.putChar(c);
                    }
                }

                ((Buffer) nativeBuffer).flip();
                // If a batch overflows the 8192-byte buffer, or userId is null, the exception is
                // caught below and the fallback path runs instead.
                if (updateBatchSIMD(nativeBuffer, map.size())) {
                    pendingValues.clear();
                    pendingCount.set(0);
                    nativePassed = true;
                }
            }
        } catch (Exception | UnsatisfiedLinkError __) {
        }

        // Fallback path, also taken when the native library is absent or the native call returns
        // false.
        if (!nativePassed) {
            // Reuses a pooled map when one is available; otherwise it allocates one sized to the
            // pending count.
            HashMap map = (HashMap) mapCache.acquire();
            if (map == null) {
                map = new HashMap<>(pendingValues.size());
            }

            Set keys = pendingValues.keys();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) pendingValues.get(key);
                map.put(key, value);
            }

            // Pending state is cleared before dispatch, so changes made after this point start a
            // new batch.
            pendingValues.clear();
            pendingCount.set(0);

            HashSet set = (HashSet) setCache.acquire();
            if (set == null) {
                set = new HashSet(map.size());
            }

            // The map and the set are handed off to the task and must not be used here afterwards.
            workerPool.execute(new DispatchTask(this, map, set, 0));
        }
    }

    /**
     * Turns map entries into KeyValue events; the list follows HashMap iteration order, not
     * insertion order.
     */
    public static ArrayList toEntryList(HashMap map) {
        ArrayList entries = new ArrayList(map.size());
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            entries.add(new KeyValue((String) entry.getKey(), (String) entry.getValue()));
        }
        return entries;
    }

    /**
     * Linear search over the four keys; an unknown or null key gives -1, which callers test before
     * indexing the parallel arrays.
     */
    public static int indexOfKey(String key) {
        for (int i = 0; i < alertKeys.length; i++) {
            if (alertKeys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    // Debounces flushes: early changes wait longer, bursts of changes flush sooner
    public final void scheduleFlush() {
        // Example: the first change waits 600 ms. A second change waits 400 ms, or flushes at once
        // if over 650 ms have passed since the first. The third and fourth wait 200 ms, and the
        // fifth flushes immediately.
        int count = pendingCount.incrementAndGet();
        long currentTime = System.currentTimeMillis();
        if (count == 1) {
            batchStartTime = currentTime;
        }

        // Each call replaces any earlier scheduled flush, so only the latest delay counts.
        handler.removeCallbacks(flushTask);

        if (trimmed.get() || count >= 5 || (count < 3 && count > 1 && currentTime - batchStartTime > 650)) {
            handler.post(flushTask);
        } else {
            handler.postDelayed(flushTask, count < 3 ? count == 2 ? 400 : 600 : 200);
        }
    }

    /**
     * Posts a UI message at most once per 350 ms and never after teardown or under memory
     * pressure; dropped messages do not reset the timer.
     */
    public final void throttleNotify(int message) {
        if (trimmed.get()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastNotifyTime < 350 || destroyed.get()) {
            return;
        }

        lastNotifyTime = currentTime;
        // The context is held weakly; if it has been collected, nothing is posted.
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }

        handler.post(new UiActionRunnable(this, context, message, 1));
    }

    /**
     * Maps a switch id to its binding field and returns null for any other id; binding must
     * already be set.
     */
    public final SwitchCompat findSwitch(int viewId) {
        if (viewId == R.id.switchAlertMatches) {
            return (SwitchCompat) binding.switchAlertMatches;
        }
        if (viewId == R.id.switchAlertChats) {
            return (SwitchCompat) binding.switchAlertChats;
        }
        if (viewId == R.id.switchAlertLikes) {
            return (SwitchCompat) binding.switchAlertLikes;
        }
        return viewId == R.id.switchAlertVisits ? (SwitchCompat) binding.switchAlertVisits : null;
    }

    /**
     * Arguments follow alertKeys order: match, chats, likes, visits. The values go to prefValues
     * under lock 0, then to the native cache and the file store, and any failure in those two is
     * ignored.
     */
    public final void saveAlerts(String match, String chat, String like, String visit) {
        try (CacheLock lock = lockPool.lock(0)) {
            prefValues.put(match, "alert_match");
            prefValues.put(chat, "alert_chats");
            prefValues.put(like, "alert_likes");
            prefValues.put(visit, "alert_visits");
        } catch (Exception __) {
        }

        if (nativeReady) {
            try {
                putInNativeCache(userId, "alert_match", match);
                putInNativeCache(userId, "alert_chats", chat);
                putInNativeCache(userId, "alert_likes", like);
                putInNativeCache(userId, "alert_visits", visit);
            } catch (UnsatisfiedLinkError __) {
                // A failed native write disables all later native calls but leaves the prefValues
                // write above in place.
                nativeReady = false;
            }
        }

        if (cacheStore != null) {
            try {
                cacheStore.put(userId + ":alert_match", match);
                cacheStore.put(userId + ":alert_chats", chat);
                cacheStore.put(userId + ":alert_likes", like);
                cacheStore.put(userId + ":alert_visits", visit);
            } catch (Exception __) {
            }
        }
    }

    /**
     * Empties the three collections and returns each to its pool; an exception at any step skips
     * the steps after it.
     */
    public final void clearCaches(ArrayMap map, HashMap map2, HashSet set) {
        try {
            map.clear();
            arrayMapCache.release(map);
            map2.clear();
            mapCache.release(map2);
            set.clear();
            setCache.release(set);
        } catch (Exception __) {
        }
    }
}
