/*
 * Shows twelve privacy switches, holds each setting as "yes" or "no" in settingsStore, and sends
 * every change on to several stores. onClick records the new state, shows a throttled toast and
 * writes the value to settingsStore, the native cache and the mapped local file. It then queues
 * the change; overflow and drained queue entries gather in pendingUpdates, which scheduleFlush
 * writes out through flushRunnable after a delay that shrinks as changes pile up. saveSettings
 * first offers the batch to the native updateBatchSIMD through a direct buffer, and otherwise
 * hands a pooled map and set to a DispatchTask on workerPool; uploadChanges commits such a map as
 * one Firestore WriteBatch. loadSettings reads values from the first source that has them, in
 * order: store, native cache, mapped file, SharedPreferences, then the users document.
 */
package com.chat.chinadating.Settings;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.AlertDialogBuilder;
import app.chat.handlers.CacheLock;
import app.chat.handlers.DispatchTask;
import app.chat.handlers.FailureDispatcher;
/* Library code (imports used only by the library code below): out of the build, see README.
import app.chat.handlers.KeyboardController;
*/
import app.chat.handlers.LruCache2;
import app.chat.handlers.MappedKeyValueStore;
import app.chat.handlers.PrivacyTaskRunnable;
import app.chat.handlers.PrivacySyncRunnable;
import storage.KeyValue;

import app.listeners.FirestoreResultHandler;
import app.listeners.ViewClickHandler;

import keys.KeyUtils;

import androidx.core.content.ContextCompat;

import holders.CommentsActivityHolder;


import databinding.ActivitySettingsBinding;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.tasks.Tasks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.messenger.MessengerIpcClient;

import pool.ObjectPool;

import enums.StringBuilderUtils;

import app.profile.tasks.ProfileRepository;

import views.ViewFinder;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

public final class PrivacyActivity extends AppCompatActivity implements View.OnClickListener, ComponentCallbacks2 {

    // Setting codes, index-aligned with switchViewIds
    public static final int[] settingKeys = StringBuilderUtils.values(12);
    /**
     * These are the twelve consecutive ids 2131297239 to 2131297250 that onCreate looks up, listed
     * in a different order so that entry i pairs with settingKeys[i] and with switches[i] in
     * onCreate.
     */
    public static final int[] switchViewIds = {
            2131297244, 2131297239, 2131297250, 2131297240, 2131297243, 2131297247,
            2131297249, 2131297248, 2131297241, 2131297246, 2131297242, 2131297245
    };

    public ActivitySettingsBinding binding;
    public String userId;
    public FirebaseFirestore firestore;
    public Thread eventThread;
    /**
     * One Toast is reused for every message; it is set to null on low memory and on destroy, so
     * the next showToast builds a fresh one.
     */
    public volatile Toast toast;

    /**
     * File-backed store under the app's files directory; it stays null if its constructor throws,
     * and every use checks for null first.
     */
    public MappedKeyValueStore localCache;

    /**
     * Lets updateSwitchView find a switch from its view id; filled in onCreate and cleared in
     * onDestroy.
     */
    public final SparseArray<SwitchCompat> switchesById = new SparseArray<>(12);

    // Checked state per switch, indexed by view id modulo 32
    public final BitSet checkedStates = new BitSet(32);

    /**
     * Current value of each setting; put takes the value first and the key second, and get takes
     * the key. Writes from onClick and applyCachedValues hold a keyLocks lock.
     */
    public final AlertDialogBuilder settingsStore = new AlertDialogBuilder(16, 0);
    /**
     * Changes waiting for saveSettings, using the same value-then-key put order. They come from a
     * full event queue, from draining the queue on pause or trim, and from applyRemoteEntries.
     */
    public final AlertDialogBuilder pendingUpdates = new AlertDialogBuilder(12, 0);
    /**
     * Reusable maps and sets for saveSettings batches. onCreate seeds two of each, and
     * clearPending returns them empty; acquire may give null, and saveSettings then allocates a
     * new one.
     */
    public final ObjectPool mapPool = new ObjectPool(3);
    public final ObjectPool setPool = new ObjectPool(3);
    /**
     * Number of scheduleFlush calls since the last save; it sets the flush delay and is reset to 0
     * by saveSettings.
     */
    public final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Set once onDestroy has run super.onDestroy; handlers, toasts and uploads check it and drop
     * their work.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * While set, toasts are skipped and scheduleFlush posts the flush with no delay.
     */
    public final AtomicBoolean lowMemory = new AtomicBoolean(false);
    public final WeakReference<PrivacyActivity> activityRef = new WeakReference<>(this);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The one runnable scheduleFlush posts; every path removes pending copies before posting, so
     * only the latest schedule stays queued.
     */
    public final PrivacyTaskRunnable flushRunnable = new PrivacyTaskRunnable(this, 3);

    /**
     * Scratch space of 8192 bytes in native byte order; saveSettings serializes a batch into it
     * for updateBatchSIMD while holding its monitor.
     */
    public final ByteBuffer nativeBuffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder());
    /**
     * Receives each click's KeyValue; when offer fails, the change goes straight to pendingUpdates
     * instead.
     */
    public final MessengerIpcClient eventQueue = new MessengerIpcClient(64);
    /**
     * Hands out a closeable CacheLock per key hash, held around each settingsStore write.
     */
    public final LruCache2 keyLocks = new LruCache2(0, (byte) 0);
    /**
     * At least two threads. The last argument turns on async (FIFO) mode for forked tasks. The
     * pool runs the initial load task and the Firestore dispatches.
     */
    public final ForkJoinPool workerPool = new ForkJoinPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()),
            ForkJoinPool.defaultForkJoinWorkerThreadFactory,
            null,
            true
    );

    /**
     * Time of the first scheduleFlush in the current batch, used for its 650 ms window.
     */
    public long batchStartTime = 0;
    public long lastToastTime = 0;
    /**
     * Set to true just before localCache is built and cleared if that fails. Any
     * UnsatisfiedLinkError from a native call also clears it, so later calls skip the native
     * methods.
     */
    public boolean nativeCacheEnabled = false;

    static {
        // A failed load is ignored; the native methods then throw UnsatisfiedLinkError when
        // called, and each call site catches it.
        try {
            System.loadLibrary("privacy-native");
        } catch (Throwable t) {
        }
    }

    /**
     * Builds the view by hand, restores switch states that settingsStore already holds, and starts
     * background loading on workerPool.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for app-wide memory callbacks so onTrimMemory and onLowMemory are called;
        // onDestroy unregisters.
        getApplication().registerComponentCallbacks(this);

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Seeds each pool with two objects; the first exception stops the seeding.
        for (int i = 0; i < 2; i++) {
            try {
                mapPool.release(new HashMap<>(8));
                setPool.release(new HashSet<>(8));
            } catch (Exception ignored) {
                break;
            }
        }

        // A daemon thread does not keep the process alive; onDestroy interrupts it.
        eventThread = new Thread(new PrivacyTaskRunnable(this, 4), "SettingsEventProcessor");
        eventThread.setDaemon(true);
        eventThread.start();

        // The native flag is tied to whether the mapped store can be built, including when that
        // fails with UnsatisfiedLinkError.
        try {
            nativeCacheEnabled = true;
            String cachePath = getFilesDir() + "/privacy_cache.bin";
            localCache = new MappedKeyValueStore(cachePath, 2);
        } catch (Exception | UnsatisfiedLinkError e) {
            nativeCacheEnabled = false;
        }

        // Bind the layout by hand; every listed view is required
        View view = getLayoutInflater().inflate(2131493063, null, false);
        // missingId always holds the id being looked up, so the exception names the first absent
        // view. Lookups go in this order: app bar, switches at 2131297239 plus 0 to 11, then
        // toolbar.
        int missingId = 2131296398;
        SwitchCompat[] boundSwitches = new SwitchCompat[12];
        Toolbar toolbar = null;
        // The app bar is only checked for presence and is not kept.
        if ((AppBarLayout) ViewBindings.findChildViewById(view, missingId) != null) {
            int k = 0;
            for (; k < 12; k++) {
                missingId = 2131297239 + k;
                boundSwitches[k] = (SwitchCompat) ViewBindings.findChildViewById(view, missingId);
                if (boundSwitches[k] == null) {
                    break;
                }
            }
            // k reaches 12 only when all twelve switches were found.
            if (k == 12) {
                missingId = 2131297539;
                toolbar = (Toolbar) ViewBindings.findChildViewById(view, missingId);
            }
        }
        // A null toolbar means some lookup failed. For example, if the switch at 2131297239 + 3 is
        // absent, the loop stops with k = 3 and the message names id 2131297242.
        if (toolbar == null) {
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
            throw new NullPointerException(message);
        }
        // The root view is expected to be a CoordinatorLayout; boundSwitches[0] is the view with
        // id 2131297239.
        CoordinatorLayout layout = (CoordinatorLayout) view;
        binding = new ActivitySettingsBinding(layout, boundSwitches[0], boundSwitches[1], boundSwitches[2],
                boundSwitches[3], boundSwitches[4], boundSwitches[5], boundSwitches[6], boundSwitches[7],
                boundSwitches[8], boundSwitches[9], boundSwitches[10], boundSwitches[11], toolbar);
        setContentView(layout);
        // White status bar; the light-status-bar call below makes its icons dark so they stay
        // readable.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        KeyboardController keyboardController = new KeyboardController(decorView);
        */
        View keyboardController = (decorView);
        // Every branch builds the same compat controller from the window and the decor view.
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : sdk >= 23 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : new WindowInsetsControllerCompat(window, keyboardController);
        }
        insetsController.setAppearanceLightStatusBars(true);

        // The toolbar serves as the action bar with an up arrow; its navigation click goes to
        // ViewClickHandler mode 5.
        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131886795);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((Toolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 5));

        // Ordered so that switches[i] lines up with switchViewIds[i] in the loop below.
        SwitchCompat[] switches = {
                (SwitchCompat) binding.switch6, (SwitchCompat) binding.switch1,
                (SwitchCompat) binding.switch12, (SwitchCompat) binding.switch2,
                (SwitchCompat) binding.switch5, (SwitchCompat) binding.switch9,
                (SwitchCompat) binding.switch11, (SwitchCompat) binding.switch10,
                (SwitchCompat) binding.switch3, (SwitchCompat) binding.switch8,
                (SwitchCompat) binding.switch4, (SwitchCompat) binding.switch7
        };

        // Every switch sends its clicks to onClick and is indexed by its view id in switchesById.
        for (int i = 0; i < 12; i++) {
            switches[i].setOnClickListener(this);
            switchesById.put(switchViewIds[i], switches[i]);
        }

        // Only keys that already have a value are restored; the others keep the layout's default
        // state.
        for (int i = 0; i < settingKeys.length; i++) {
            String key = KeyUtils.settingName(settingKeys[i]);
            String value = (String) settingsStore.get(key);
            if (value != null) {
                boolean isChecked = "yes".equals(value);
                setCheckedState(switchViewIds[i], isChecked);
                updateSwitchView(switchViewIds[i], isChecked);
            }
        }

        // Loading runs off the main thread through PrivacyTaskRunnable mode 2.
        workerPool.execute(new PrivacyTaskRunnable(this, 2));
    }

    /**
     * Reports the foreground state to ActivityTracker; onPause reverses it.
     */
    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    /**
     * Cancels any delayed flush, moves queued clicks into pendingUpdates and saves them at once,
     * then forces the mapped file to storage.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
        mainHandler.removeCallbacks(flushRunnable);

        KeyValue entry;
        while ((entry = (KeyValue) eventQueue.poll()) != null) {
            pendingUpdates.put(entry.value, entry.key);
        }

        saveSettings();

        if (localCache != null) {
            try {
                // force writes the mapped buffer's changes to the file; any error is ignored.
                localCache.buffer.force();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Teardown order: stop callbacks and the event thread, mark the activity destroyed, cancel the
     * flush, stop the pool, drop pending state, close the cache, then release references.
     */
    @Override
    public final void onDestroy() {
        getApplication().unregisterComponentCallbacks(this);

        if (eventThread != null) {
            eventThread.interrupt();
            eventThread = null;
        }

        super.onDestroy();
        destroyed.set(true);

        mainHandler.removeCallbacks(flushRunnable);

        // shutdownNow interrupts running tasks; the pool then gets up to 300 ms to finish.
        workerPool.shutdownNow();
        try {
            if (!workerPool.awaitTermination(300, TimeUnit.MILLISECONDS)) {
                workerPool.shutdownNow();
            }
        } catch (InterruptedException e) {
            workerPool.shutdownNow();
        }

        // Changes still pending are dropped here; onPause, which runs before onDestroy, has
        // already tried to save them.
        pendingUpdates.clear();
        switchesById.clear();
        while (eventQueue.poll() != null) {
        }

        if (localCache != null) {
            try {
                localCache.close();
            } catch (Exception ignored) {
            }
        }

        toast = null;
        userId = null;
        firestore = null;
        binding = null;
    }

    /**
     * At TRIM_MEMORY_RUNNING_LOW or above (for example TRIM_MEMORY_UI_HIDDEN), this drains and
     * saves just as onPause does and sets the low-memory flag; lower levels clear the flag.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            lowMemory.set(true);
            toast = null;
            mainHandler.removeCallbacks(flushRunnable);

            KeyValue entry;
            while ((entry = (KeyValue) eventQueue.poll()) != null) {
                pendingUpdates.put(entry.value, entry.key);
            }

            saveSettings();
        } else {
            lowMemory.set(false);
        }
    }

    /**
     * Sets the flag and drops the toast, but saves nothing.
     */
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        lowMemory.set(true);
        toast = null;
    }

    /**
     * Stores the bit at viewId % 32. The twelve ids map to distinct bits: 2131297239 % 32 = 23, up
     * to 2131297247 at 31, then 2131297248 to 2131297250 wrap to 0, 1 and 2.
     */
    public final void setCheckedState(int viewId, boolean checked) {
        int index = viewId % 32;
        if (checked) {
            checkedStates.set(index);
        } else {
            checkedStates.clear(index);
        }
    }

    /**
     * Does nothing under low memory or after destroy, or within 350 ms of the last toast. For
     * example, a toast at 1000 ms is shown, one at 1200 ms is dropped with lastToastTime staying
     * 1000, and one at 1400 ms is shown. The time is recorded before the context check.
     */
    public final void showToast(int resId) {
        if (lowMemory.get() || destroyed.get()) return;

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastToastTime < 350) return;
        lastToastTime = currentTime;

        Context context = (Context) activityRef.get();
        if (context == null) return;

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * Records the state, then calls setChecked only when the switch shows something different.
     */
    public final void updateSwitchView(int viewId, boolean checked) {
        if (destroyed.get()) return;
        setCheckedState(viewId, checked);
        SwitchCompat switchView = (SwitchCompat) switchesById.get(viewId);
        if (switchView != null && switchView.isChecked() != checked) {
            switchView.setChecked(checked);
        }
    }

    /**
     * Maps the clicked view to its setting, ignores clicks that don't change the recorded state,
     * and writes "yes" or "no" to every store before queuing the change for a flush.
     */
    @Override
    public void onClick(View view) {
        if (destroyed.get()) return;

        int clickedViewId = view.getId();
        int setting = 0;

        // Linear search over the twelve ids; setting stays 0 if the view is not one of them.
        for (int i = 0; i < switchViewIds.length; i++) {
            if (switchViewIds[i] == clickedViewId) {
                setting = settingKeys[i];
                break;
            }
        }

        if (setting == 0) return;

        String key = KeyUtils.settingName(setting);
        boolean isChecked = ((SwitchCompat) view).isChecked();

        // A click whose checked state already matches the recorded bit is ignored, so the same
        // value is not written twice.
        if ((checkedStates.get(clickedViewId % 32)) == isChecked) return;
        setCheckedState(clickedViewId, isChecked);
        String newValue = isChecked ? "yes" : "no";

        // Each code picks one message for on and one for off; no toast is shown under low memory.
        if (!lowMemory.get()) {
            int resId;
            switch (setting) {
                case 1:
                    resId = isChecked ? 2131886540 : 2131886539;
                    break;
                case 2:
                    resId = isChecked ? 2131887141 : 2131887154;
                    break;
                case 3:
                    resId = isChecked ? 2131887159 : 2131886901;
                    break;
                case 4:
                    resId = isChecked ? 2131887022 : 2131886400;
                    break;
                case 5:
                    resId = isChecked ? 2131886829 : 2131886134;
                    break;
                case 6:
                    resId = isChecked ? 2131886744 : 2131886745;
                    break;
                case 7:
                    resId = isChecked ? 2131886707 : 2131886707;
                    break;
                case 8:
                    resId = isChecked ? 2131886726 : 2131886399;
                    break;
                case 9:
                    resId = isChecked ? 2131886723 : 2131886741;
                    break;
                case 10:
                    resId = isChecked ? 2131886683 : 2131886682;
                    break;
                case 11:
                    resId = isChecked ? 2131886357 : 2131886356;
                    break;
                case 12:
                    resId = isChecked ? 2131886607 : 2131886606;
                    break;
                default:
                    throw null;
            }
            showToast(resId);
        }

        // The write happens under the key's lock; any exception from locking or writing is
        // dropped.
        try (CacheLock l = keyLocks.lock(key.hashCode())) {
            settingsStore.put(newValue, key);
        } catch (Exception e) {
        }

        // The direct remote write per key only happens once userId is set.
        if (userId != null) {
            workerPool.execute(new DispatchTask(this, key, newValue, 3));
        }

        if (nativeCacheEnabled) {
            try {
                putInNativeCache(userId, key, newValue);
            } catch (UnsatisfiedLinkError e) {
                nativeCacheEnabled = false;
            }
        }
        saveToLocalCache(key, newValue);

        // When the queue refuses the entry, the change goes to pendingUpdates and a flush is
        // scheduled here.
        KeyValue entry = new KeyValue(key, newValue);
        if (!eventQueue.offer(entry)) {
            pendingUpdates.put(newValue, key);
            scheduleFlush();
        }
    }

    /**
     * Tries each source in turn and stops at the first that yields values, posting
     * PrivacyTaskRunnable mode 0 to the main thread. Store, native cache and mapped file must hold
     * all twelve values; SharedPreferences may hold any subset. Firestore is used only when none
     * of these succeed.
     */
    public static void loadSettings(PrivacyActivity ctx) {
        if (ctx.userId == null) return;
        try {
            if (ctx.nativeCacheEnabled) {
                try {
                    ctx.prefetchDocumentCache(ctx.userId);
                } catch (UnsatisfiedLinkError e) {
                    ctx.nativeCacheEnabled = false;
                }
            }
        } catch (Exception ignored) {
        }
        if (ctx.destroyed.get() || ctx.userId == null) return;

        // If settingsStore already has every key, nothing needs to be applied.
        boolean allCached = true;
        for (int i = 0; i < settingKeys.length; i++) {
            String key = KeyUtils.settingName(settingKeys[i]);
            if (ctx.settingsStore.get(key) == null) {
                allCached = false;
                break;
            }
        }
        if (allCached) {
            ctx.mainHandler.post(new PrivacyTaskRunnable(ctx, 0));
            return;
        }

        if (ctx.nativeCacheEnabled) {
            try {
                // Every key must be present in the native cache; one null means this source is
                // skipped.
                if (ctx.hasNativeCacheData(ctx.userId)) {
                    String[] values = new String[settingKeys.length];
                    allCached = true;
                    for (int i = 0; i < settingKeys.length; i++) {
                        values[i] = ctx.getFromNativeCache(ctx.userId, KeyUtils.settingName(settingKeys[i]));
                        if (values[i] == null) {
                            allCached = false;
                            break;
                        }
                    }
                    if (allCached) {
                        ctx.applyCachedValues(values);
                        ctx.mainHandler.post(new PrivacyTaskRunnable(ctx, 0));
                        return;
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                ctx.nativeCacheEnabled = false;
            }
        }

        // The mapped file counts only if it returns exactly one value per setting and none is
        // null.
        if (ctx.localCache != null) {
            try {
                CommentsActivityHolder localData = ctx.localCache.getCategories(ctx.userId);
                String[] localValues = (String[]) localData.values;
                if (localValues != null && localValues.length == settingKeys.length) {
                    allCached = true;
                    for (String val : localValues) {
                        if (val == null) {
                            allCached = false;
                            break;
                        }
                    }
                    if (allCached) {
                        ctx.applyCachedValues(localValues);
                        ctx.mainHandler.post(new PrivacyTaskRunnable(ctx, 0));
                        return;
                    }
                }
            } catch (Exception ignored) {}
        }

        try {
            // The file name includes the user id, for example "user_u1_settings" for user "u1".
            SharedPreferences prefs = ctx.getSharedPreferences("user_" + ctx.userId + "_settings", Context.MODE_PRIVATE);
            String[] cachedValues = new String[settingKeys.length];
            // A partial set of stored values is still applied
            boolean anyCached = false;
            for (int i = 0; i < settingKeys.length; i++) {
                String val = prefs.getString(KeyUtils.settingName(settingKeys[i]), null);
                if (val != null) {
                    cachedValues[i] = val;
                    anyCached = true;
                }
            }
            if (anyCached) {
                ctx.applyCachedValues(cachedValues);
                ctx.mainHandler.post(new PrivacyTaskRunnable(ctx, 0));
                return;
            }
        } catch (Exception ignored) {}

        // Checked again because the earlier lookups take time and the activity may have been
        // destroyed meanwhile.
        if (ctx.destroyed.get() || ctx.firestore == null || ctx.userId == null) return;

        ctx.firestore.collection("users")
                .document(ctx.userId)
                .get()
                .addOnSuccessListener(new FirestoreResultHandler(ctx, 4))
                .addOnFailureListener(new FailureDispatcher(ctx, 1));
    }

    /**
     * Implemented in the privacy-native library loaded above.
     */
    private native void prefetchDocumentCache(String docId);
    private native boolean hasNativeCacheData(String docId);
    private native String getFromNativeCache(String docId, String key);
    private native void putInNativeCache(String docId, String key, String value);
    private native boolean updateBatchSIMD(ByteBuffer buffer, int count);

    /**
     * Entry i belongs to settingKeys[i]; each non-null value goes to settingsStore, the native
     * cache and the mapped file. The switches are not touched here.
     */
    public final void applyCachedValues(String[] cachedValues) {
        for (int i = 0; i < settingKeys.length; i++) {
            String value = cachedValues[i];
            if (value != null) {
                String key = KeyUtils.settingName(settingKeys[i]);
                try (CacheLock l = keyLocks.lock(key.hashCode())) {
                    settingsStore.put(value, key);
                } catch (Exception e) {
                }
                if (nativeCacheEnabled) {
                    try {
                        putInNativeCache(userId, key, value);
                    } catch (UnsatisfiedLinkError e) {
                        nativeCacheEnabled = false;
                    }
                }
                saveToLocalCache(key, value);
            }
        }
    }

    /**
     * Keys are stored as "userId:key", for example "u1:" followed by the setting key; a null
     * userId gives a "null:" prefix through Java string concatenation.
     */
    public final void saveToLocalCache(String key, String value) {
        if (localCache != null) {
            try {
                String localKey = userId + ":" + key;
                localCache.put(localKey, value);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Entries go through a HashMap first, so the last value for a repeated key wins. The whole
     * list then counts as one change for scheduleFlush.
     */
    public final void applyRemoteEntries(ArrayList<KeyValue> entries) {
        if (destroyed.get() || entries.isEmpty()) return;

        HashMap<String, String> temp = new HashMap<>(entries.size());
        for (KeyValue entry : entries) {
            temp.put(entry.key, entry.value);
        }

        for (Map.Entry<String, String> entry : temp.entrySet()) {
            pendingUpdates.put(entry.getValue(), entry.getKey());
        }

        scheduleFlush();
    }

    /**
     * Pushes settingsStore values onto the switches; this is skipped once the binding is gone or
     * the activity is destroyed.
     */
    public final void syncSwitches() {
        if (binding == null || destroyed.get()) return;

        for (int i = 0; i < settingKeys.length; i++) {
            String key = KeyUtils.settingName(settingKeys[i]);
            String value = (String) settingsStore.get(key);
            if (value != null) {
                boolean checked = "yes".equals(value);
                setCheckedState(switchViewIds[i], checked);
                updateSwitchView(switchViewIds[i], checked);
            }
        }
    }

    /**
     * Writes pendingUpdates out: through the native batch call when it reports success, otherwise
     * through a pooled map handed to a DispatchTask.
     */
    public final void saveSettings() {
        if (destroyed.get() || pendingUpdates.isEmpty()) {
            pendingCount.set(0);
            return;
        }

        try {
            HashMap<String, String> localUpdate = new HashMap<>();
            // Works on a copy, so pendingUpdates is cleared only if the native call accepts the
            // batch.
            for (String key : (HashSet<String>) pendingUpdates.keys()) {
                localUpdate.put(key, (String) pendingUpdates.get(key));
            }

            // Layout: count, userId length and userId chars, then length and chars for each key
            // and each value; ints take 4 bytes and chars 2. For example, user "u1" with key "ab"
            // set to "yes" takes 12 + 8 + 10 = 30 bytes. A null userId or a batch over 8192 bytes
            // throws, and the Firestore path is used instead.
            ByteBuffer buf = nativeBuffer;
            synchronized (buf) {
                ((Buffer) buf).clear();
                buf.putInt(localUpdate.size());
                buf.putInt(userId.length());
                for (char c : userId.toCharArray()) buf.putChar(c);

                for (Map.Entry<String, String> entry : localUpdate.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();
                    buf.putInt(key.length());
                    for (char c : key.toCharArray()) buf.putChar(c);
                    buf.putInt(val.length());
                    for (char c : val.toCharArray()) buf.putChar(c);
                }

                ((Buffer) buf).flip();
                // Only a true result ends the save here; false falls through to the Firestore
                // path.
                if (updateBatchSIMD(buf, localUpdate.size())) {
                    pendingUpdates.clear();
                    pendingCount.set(0);
                    return;
                }
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // fall back to the batched Firestore upload
        }

        HashMap<String, String> update = (HashMap<String, String>) mapPool.acquire();
        if (update == null) update = new HashMap<>(pendingUpdates.size());

        for (String key : (HashSet<String>) pendingUpdates.keys()) {
            update.put(key, (String) pendingUpdates.get(key));
        }

        // Cleared before the upload starts, so changes that arrive meanwhile begin a new batch.
        pendingUpdates.clear();
        pendingCount.set(0);

        HashSet<String> processed = (HashSet<String>) setPool.acquire();
        if (processed == null) processed = new HashSet<>(update.size());

        workerPool.execute(new DispatchTask(this, update, processed, 1));
    }

    /**
     * Restarts the flush timer with a delay that depends on how many changes are pending. The
     * first call waits 600 ms. A second call within 650 ms of the first waits 400 ms, and a later
     * second call flushes at once. The third and fourth wait 200 ms, and the fifth or later (or
     * any call under low memory) posts at once.
     */
    public final void scheduleFlush() {
        int count = pendingCount.incrementAndGet();
        long now = System.currentTimeMillis();

        if (count == 1) {
            batchStartTime = now;
        }

        mainHandler.removeCallbacks(flushRunnable);

        if (lowMemory.get() || count >= 5) {
            mainHandler.post(flushRunnable);
        } else if (count >= 3) {
            mainHandler.postDelayed(flushRunnable, 200);
        } else if (count <= 1 || (now - batchStartTime) <= 650) {
            mainHandler.postDelayed(flushRunnable, count == 2 ? 400 : 600);
        } else {
            mainHandler.post(flushRunnable);
        }
    }

    /**
     * Tasks.await blocks until the commit finishes, so this is meant for a worker thread. Success
     * syncs the profile and releases the map and set; a failed commit hands them to
     * PrivacySyncRunnable instead.
     */
    public final void uploadChanges(HashMap<String, String> update, HashSet<String> processed, boolean success) {
        if (destroyed.get() || firestore == null || userId == null) {
            clearPending(update, processed);
            return;
        }

        try {
            WriteBatch batch = firestore.batch();
            DocumentReference docRef = firestore.collection("users").document(userId);
            for (Map.Entry<String, String> entry : update.entrySet()) {
                String key = entry.getKey();
                // processed records the keys already put into a batch; such keys are skipped,
                // including when the same map and set are passed in again.
                if (!processed.contains(key)) {
                    batch.update(docRef, key, entry.getValue());
                    processed.add(key);
                }
            }

            try {
                // The repository gets a copy, because update is cleared and returned to the pool
                // right after.
                Tasks.await(batch.commit());
                ProfileRepository repo = ProfileRepository.getInstance(getApplicationContext());
                if (repo != null) {
                    repo.updateProfile(userId, new HashMap<>(update), null);
                }
                clearPending(update, processed);
            } catch (Exception e) {
                if (!destroyed.get()) {
                    mainHandler.post(new PrivacySyncRunnable(this, success, update, processed));
                } else {
                    clearPending(update, processed);
                }
            }
        } catch (Exception e) {
            if (!destroyed.get()) {
                mainHandler.post(new PrivacyTaskRunnable(this, 5));
            }
            clearPending(update, processed);
        }
    }

    /**
     * Empties both collections and returns them to their pools; any error is ignored.
     */
    public final void clearPending(HashMap<String, String> update, HashSet<String> processed) {
        try {
            update.clear();
            mapPool.release(update);
            processed.clear();
            setPool.release(processed);
        } catch (Exception ignored) {}
    }

    /**
     * Turns each map entry into a KeyValue, in the map's iteration order.
     */
    public static ArrayList<KeyValue> toEntryList(HashMap<String, String> map) {
        ArrayList<KeyValue> list = new ArrayList<>(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(new KeyValue(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
