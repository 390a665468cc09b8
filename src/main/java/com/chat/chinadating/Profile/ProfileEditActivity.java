/*
 * A profile editor screen with 33 text fields and 9 photo slots, kept in step across several
 * stores. onCreate checks the layout, builds the field keys, views, choice lists and click
 * handlers, starts a daemon batch thread and calls loadProfile. Values are read from in-memory LRU
 * caches, an optional native cache, a file-backed ProfileCacheStore, SharedPreferences and the
 * Firestore document users/{uid}. updateField writes an edit to every cache and queues it;
 * flushPendingUpdates sends the queue to Firestore as one merge-set through saveToFirestore.
 * Native calls run only while nativeAvailable is true, and background work checks the destroyed
 * flag set in onDestroy.
 */
package com.chat.chinadating.Profile;

import app.listeners.DialogClickHandler;
import app.listeners.MultiSuccessListener;
import app.listeners.SuccessDispatcher;

import app.chat.handlers.ActivityTracker;
/* Library code (imports used only by the library code below): out of the build, see README.
import handlers.KeyboardController;
*/
import androidx.appcompat.app.AlertDialog;
import app.chat.handlers.LruCache2;
import app.chat.handlers.UiActionRunnable;

import androidx.core.content.ContextCompat;

import databinding.ActivityAdminMessageBinding;


import com.google.firebase.auth.FirebaseUser;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.RequestManager;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.RoundedImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.StorageReference;

import androidx.core.view.WindowInsetsControllerCompat;

/* Library code (imports used only by the library code below): out of the build, see README.
import base.AlertDialogParams;
*/
import androidx.appcompat.app.AppCompatActivity;

import util.CacheUtils;

import keys.KeyUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import pool.ObjectPool;
import views.ViewFinder;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import java.io.ByteArrayOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.screens.GenericCallbackAdapter;

import app.chat.messages.DispatchTask;

import java.util.concurrent.atomic.AtomicBoolean;
import app.profile.tasks.AvatarUrlListener;
import tasks.CacheEntry;
import app.profile.tasks.CacheWriteTask;
import app.profile.tasks.CachedProfile;
import app.profile.tasks.CircleVisibilityCallback;
import app.profile.tasks.ResetTextClickListener;
import app.profile.tasks.UploadFailureListener2;
import androidx.collection.LruCache;
import app.profile.tasks.PreferenceWriteTask;
import app.profile.tasks.ImageUploadTask;
import app.profile.tasks.LoadFailureListener;
import app.profile.tasks.NavigationClickListener;
import app.profile.tasks.PendingUpdate;
import app.profile.tasks.PhotoPickClickListener;
import app.profile.tasks.PickerResultCallback;
import app.profile.tasks.ProfileCacheStore;
import app.profile.tasks.ProfileStateCheckTask;
import app.profile.tasks.ProfileSnapshotListener;
import app.profile.tasks.ProfileUiTask;
import app.profile.tasks.RowClickListener;
import app.profile.tasks.UploadFailureListener;
import app.profile.tasks.ViewIds;

/**
 * Besides the activity's own callbacks, onCreate registers this object with the application as a
 * ComponentCallbacks2 and onDestroy unregisters it, so onTrimMemory and onLowMemory below also
 * arrive through that registration.
 */
public final class ProfileEditActivity extends AppCompatActivity implements ComponentCallbacks2 {
    public static final int defaultMode;
    public ActivityAdminMessageBinding binding;
    public RequestManager requestManager;
    public FirebaseFirestore firestore;
    public StorageReference storageRef;
    public SharedPreferences prefs;
    /**
     * Filled in onCreate with 21 entries keyed "user_" plus a choice name, for example
     * "user_looking", each holding a string array read from resources.
     */
    public HashMap choiceArrays;
    /**
     * Keyed by photo slot 0 to 8; a slot is present here, in addIcons and in removeIcons only when
     * onCreate found all three of its views.
     */
    public SparseArray photoViews;
    public SparseArray addIcons;
    public SparseArray removeIcons;
    /**
     * 33 keys of the form "user_" plus ViewIds.FIELDS[i]; index i matches fieldViews[i], and the
     * load and bind loops walk both arrays together.
     */
    public String[] fieldKeys;
    public TextView[] fieldViews;
    public String userId;
    public String selectedSlot;
    public ActivityResultLauncher coverPickerLauncher;
    public ActivityResultLauncher photoPickerLauncher;
    /**
     * Weak reference to this activity, read by updatePhoto and cleared in onDestroy.
     */
    public WeakReference contextRef;
    public boolean visible;
    public RequestOptions requestOptions;
    public Thread batchThread;
    public ProfileCacheStore cacheStore;
    public volatile Toast toast;
    /**
     * Set true only after System.loadLibrary succeeds in onCreate; every native call site clears
     * it on UnsatisfiedLinkError, so later calls take the Java-only path.
     */
    public boolean nativeAvailable;
    public final ForkJoinPool executor;
    /**
     * Bounded to 512 queued edits; updateField offers to it and flushPendingUpdates drains it.
     */
    public final LinkedBlockingQueue pendingUpdates;
    public final Handler handler;
    public final HashMap activeUploads;
    /**
     * Field values as CacheEntry objects keyed by field key; 64 slots hold all 33 profile fields.
     */
    public final LruCache fieldCache;
    public final LruCache imageCache;
    /**
     * Concurrent set of image keys counted as loaded; loadProfile needs all nine image keys here
     * before it treats the photos as ready.
     */
    public final Set loadedImages;
    public final ObjectPool mapPoolA;
    public final ObjectPool fieldMapPool;
    public final ObjectPool listPool;
    public final ObjectPool streamPool;
    /**
     * lock(int) returns an AutoCloseable used in try-with-resources around fieldCache writes,
     * keyed by the hash of the user id in cacheFields and by the hash of the field key in
     * updateField.
     */
    public final LruCache2 keyLocks;
    /**
     * Field keys in this set are skipped by loadProfile, the three loadFrom methods and
     * bindFields; updateField removes a key before it writes the new value.
     */
    public final ConcurrentSkipListSet pendingFields;
    public final AtomicBoolean destroyed;
    public final AtomicBoolean lowMemory;
    /**
     * Guards ProfileStateCheckTask: loadProfile starts one only when it flips this from false to
     * true.
     */
    public final AtomicBoolean loading;
    /**
     * Time of the last accepted updatePhoto call; used as a 300 ms throttle.
     */
    public long lastToastTime;
    /**
     * Time of the last onStart reload; used as a 5000 ms throttle.
     */
    public long lastRefreshTime;
    /**
     * 16 KiB direct buffer in native byte order, reused by saveToFirestore under its own monitor
     * so only one thread fills it at a time.
     */
    public final ByteBuffer batchBuffer;

    static {
        defaultMode = 0;
    }

    /**
     * Only fields that need no Context are set up here; views, Firebase, preferences and launchers
     * wait for onCreate.
     */
    public ProfileEditActivity() {
        this.nativeAvailable = false;
        // The last argument puts the pool in FIFO async mode, and parallelism is half the cores
        // but never below 3: 8 cores give 4, and 4 cores give max(3, 2) = 3.
        this.executor = new ForkJoinPool(Math.max(3, Runtime.getRuntime().availableProcessors() / 2), ForkJoinPool.defaultForkJoinWorkerThreadFactory, null, true);
        this.pendingUpdates = new LinkedBlockingQueue(512);
        this.handler = new Handler(Looper.getMainLooper());
        this.activeUploads = new HashMap(16);
        this.fieldCache = new LruCache(64);
        this.imageCache = new LruCache(16);
        this.loadedImages = Collections.newSetFromMap(new ConcurrentHashMap(9));
        this.mapPoolA = new ObjectPool(4);
        this.fieldMapPool = new ObjectPool(4);
        this.listPool = new ObjectPool(4);
        this.streamPool = new ObjectPool(2);
        this.keyLocks = new LruCache2(10, (byte) 0);
        this.pendingFields = new ConcurrentSkipListSet();
        this.destroyed = new AtomicBoolean(false);
        this.lowMemory = new AtomicBoolean(false);
        this.loading = new AtomicBoolean(false);
        this.lastToastTime = 0L;
        this.lastRefreshTime = 0L;
        // Each char written later takes 2 bytes, so the buffer holds about 8,000 chars of header,
        // keys and values in total.
        this.batchBuffer = ByteBuffer.allocateDirect(16384).order(ByteOrder.nativeOrder());
    }

    // Moves the click handling from the text view to its parent row.
    public static void bindRowClick(TextView textView, View.OnClickListener onClickListener) {
        ViewParent parent = textView.getParent();
        if (parent instanceof View) {
            View view = (View) parent;
            view.setOnClickListener(onClickListener);
            view.setClickable(true);
            view.setFocusable(true);
            // The text view gives up its listener and clickability, so a tap on it passes to the
            // parent row; if the parent is not a View, nothing changes.
            textView.setOnClickListener(null);
            textView.setClickable(false);
        }
    }

    /**
     * Builds an edit dialog for one text field. The positive button hands the editor, target view
     * and field to DialogClickHandler mode 2, the neutral button to ResetTextClickListener mode 1,
     * and the negative button only closes the dialog.
     */
    public final void showTextDialog(TextView textView, String field, String title, int minLines) {
        // Returns without a dialog if the activity is finishing, so no dialog is attached to a
        // window that is going away.
        if (isFinishing()) {
            return;
        }
        View inflate = getLayoutInflater().inflate(2131492939, null);
        EditText editText = (EditText) inflate.findViewById(2131296620);
        // If the inflated layout has no editor with that id, no dialog is shown.
        if (editText == null) {
            return;
        }
        editText.setMinLines(minLines);
        String charSequence = textView.getText().toString();
        // bindFields shows this same resource string for a missing value, so matching text means
        // no value and the editor starts empty rather than holding the placeholder.
        if (!charSequence.equals(getString(2131886912))) {
            editText.setText(charSequence);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setView): out of the build, see README.
        AlertDialogParams alertDialogParams = (AlertDialogParams) builder.params;
        alertDialogParams.title = title;
        alertDialogParams.view = inflate;
        */
        builder.setTitle(title);
        builder.setView(inflate);
        builder.setPositiveButton(2131886830, new DialogClickHandler(this, editText, textView, field, 2));
        ResetTextClickListener clearListener = new ResetTextClickListener(1, textView, this, field);
        /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setNeutralButton): out of the build, see README.
        alertDialogParams.neutralButtonText = alertDialogParams.context.getText(2131886233);
        alertDialogParams.neutralButtonListener = clearListener;
        */
        builder.setNeutralButton(2131886233, clearListener);
        builder.setNegativeButton(2131886221, null);
        builder.show();
    }

    /**
     * Opens a single-choice dialog over strArr with the current value preselected; the positive
     * button goes to DialogClickHandler mode 4 and the neutral button to ResetTextClickListener
     * mode 2.
     */
    public final void showChoiceDialog(String[] strArr, TextView textView, String field, String title) {
        if (isFinishing()) {
            return;
        }
        String charSequence = textView.getText().toString();
        // Linear search for the current text. With strArr {"A","B","C"} and text "B", checked ends
        // at 1; for the placeholder or any text not in the list it ends at -1, so no item starts
        // selected.
        int checked = 0;
        while (true) {
            if (checked >= strArr.length) {
                checked = -1;
                break;
            } else if (strArr[checked].equals(charSequence)) {
                break;
            } else {
                checked++;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setTitle/setSingleChoiceItems): out of the build, see README.
        AlertDialogParams alertDialogParams = (AlertDialogParams) builder.params;
        alertDialogParams.title = title;
        alertDialogParams.items = strArr;
        alertDialogParams.onClickListener = null;
        alertDialogParams.checkedItem = checked;
        alertDialogParams.isSingleChoice = true;
        */
        builder.setTitle(title);
        // No item listener, so picking an item only moves the selection; the buttons do the work.
        builder.setSingleChoiceItems(strArr, checked, null);

        builder.setPositiveButton(2131886830, new DialogClickHandler(this, textView, strArr, field, 4));
        ResetTextClickListener clearListener = new ResetTextClickListener(2, textView, this, field);
        /* Library code (appcompat, inlined bodies of AlertDialog.Builder.setNeutralButton): out of the build, see README.
        alertDialogParams.neutralButtonText = alertDialogParams.context.getText(2131886233);
        alertDialogParams.neutralButtonListener = clearListener;
        */
        builder.setNeutralButton(2131886233, clearListener);
        builder.setNegativeButton(2131886221, null);
        builder.show();
    }

    /**
     * Puts the value in imageCache even after destroy; only a live activity also marks the key
     * loaded and schedules PreferenceWriteTask mode 1 on the executor.
     */
    public final void cacheAndUpload(String key, String value) {
        CacheEntry cacheEntry = new CacheEntry(value);
        this.imageCache.put(key, cacheEntry);
        if (this.destroyed.get()) {
            return;
        }
        this.loadedImages.add(key);
        try {
            // After onDestroy has called shutdownNow, execute throws RejectedExecutionException;
            // the catch drops the task.
            this.executor.execute(new PreferenceWriteTask(this, key, value, 1));
        } catch (Exception unused) {
        }
    }

    /**
     * Deletes one field from users/{uid} using FieldValue.delete(); the call returns early if
     * Firebase or the user id is not ready.
     */
    public final void removeField(String field) {
        if (this.firestore == null || this.userId == null) {
            return;
        }
        // The map comes from mapPoolA when one is free and is handed to both listeners, so this
        // method does not clear or release it.
        HashMap hashMap = (HashMap) this.mapPoolA.acquire();
        if (hashMap == null) {
            hashMap = new HashMap(1);
        }
        hashMap.put(field, FieldValue.delete());
        this.firestore.collection("users").document(this.userId).update(hashMap)
                .addOnSuccessListener(new MultiSuccessListener(this, field, hashMap, 7, false))
                .addOnFailureListener(new UploadFailureListener2(this, hashMap, 1));
    }

    /**
     * Drains every queued edit into one map, so a later edit to a key overwrites an earlier one:
     * (about,"a"), (about,"b"), (books,"x") become {about:"b", books:"x"}. An empty queue sends
     * nothing.
     */
    public final void flushPendingUpdates() {
        HashMap hashMap = new HashMap();
        while (true) {
            PendingUpdate pendingUpdate = (PendingUpdate) this.pendingUpdates.poll();
            if (pendingUpdate == null) {
                break;
            }
            hashMap.put(pendingUpdate.key, pendingUpdate.value);
        }
        if (hashMap.isEmpty()) {
            return;
        }
        saveToFirestore(hashMap);
    }

    /**
     * Checks the cached state and starts background work only for what is missing. It first makes
     * sure Firebase and the user id are set, then asks the native cache to prefetch. Next it tests
     * whether every non-pending field is in fieldCache and whether all nine image keys are loaded.
     * It posts the UI tasks for whatever is ready and hands the rest to one ProfileStateCheckTask.
     */
    public final void loadProfile() {
        if (this.userId == null || this.firestore == null) {
            initFirebase();
            if (this.firestore == null || this.userId == null) {
                return;
            }
        }
        try {
            // Called even when nativeAvailable is false; a missing library shows up as
            // UnsatisfiedLinkError and only clears the flag.
            prefetchProfileCache(this.userId);
        } catch (UnsatisfiedLinkError unused) {
            this.nativeAvailable = false;
        }
        if (this.destroyed.get() || this.userId == null) {
            return;
        }
        ObjectPool mapPool = this.fieldMapPool;
        HashMap hashMap = (HashMap) mapPool.acquire();
        if (hashMap == null) {
            hashMap = new HashMap(33);
        }
        // All-or-nothing over 33 fields: a pending field is skipped and does not block readiness,
        // but the first non-pending field missing from fieldCache sends the map back to the pool
        // and marks fields not ready.
        boolean fieldsReady;
        int i2 = 0;
        while (true) {
            if (i2 >= 33) {
                // All 33 fields were either pending or cached, so the filled map goes to
                // CacheWriteTask mode 2 on the main thread.
                this.handler.post(new CacheWriteTask(this, hashMap, 2));
                fieldsReady = true;
                break;
            }
            String str = this.fieldKeys[i2];
            if (!this.pendingFields.contains(str)) {
                CacheEntry cacheEntry = (CacheEntry) this.fieldCache.get(str);
                if (cacheEntry == null) {
                    hashMap.clear();
                    mapPool.release(hashMap);
                    fieldsReady = false;
                    break;
                }
                hashMap.put(str, cacheEntry.data);
            }
            i2++;
        }
        boolean imagesReady;
        int i3 = 0;
        while (true) {
            if (i3 >= 9) {
                this.handler.post(new ProfileUiTask(this, 1));
                imagesReady = true;
                break;
            }
            // The key is built by CacheUtils.appendIndex from the slot index; all nine keys must
            // be in loadedImages before ProfileUiTask mode 1 is posted.
            String key = CacheUtils.appendIndex(i3, "img_");
            if (!this.loadedImages.contains(key)) {
                imagesReady = false;
                break;
            }
            i3++;
        }
        // When both parts are ready, the && short-circuits and loading is left untouched.
        // Otherwise only the caller that flips loading from false to true starts a check, and it
        // passes which parts are missing.
        if (fieldsReady && imagesReady || !this.loading.compareAndSet(false, true)) {
            return;
        }
        this.executor.execute(new ProfileStateCheckTask(this, !fieldsReady, !imagesReady));
    }

    /**
     * Sends a batch of field edits: first to the native batch calls when the library is loaded,
     * then always as a Firestore merge-set on users/{uid}. Nothing happens after destroy, without
     * a user id or Firestore, or for an empty map.
     */
    public final void saveToFirestore(HashMap map) {
        if (!this.destroyed.get() && this.userId != null && this.firestore != null && !map.isEmpty()) {
            if (this.nativeAvailable) {
                boolean z;
                synchronized (this.batchBuffer) {
                    try {
                        ((Buffer) this.batchBuffer).clear();
                        int size = map.size();
                        this.batchBuffer.putInt(size);
                        this.batchBuffer.putInt(this.userId.length());
                        for (int i2 = 0; i2 < this.userId.length(); i2++) {
                            this.batchBuffer.putChar(this.userId.charAt(i2));
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            if (value == null) {
                                continue;
                            }
                            this.batchBuffer.putInt(key.length());
                            for (int i3 = 0; i3 < key.length(); i3++) {
                                this.batchBuffer.putChar(key.charAt(i3));
                            }
                            this.batchBuffer.putInt(value.length());
                            for (int i4 = 0; i4 < value.length(); i4++) {
                                this.batchBuffer.putChar(value.charAt(i4));
                            }
                        }
                        ((Buffer) this.batchBuffer).flip();
                        z = updateProfileBatchSIMD(this.batchBuffer, size);
                    } catch (Exception | UnsatisfiedLinkError unused) {
                        this.nativeAvailable = false;
                        z = false;
                    }
                }
                // Only z is checked, so the array-based native call is still tried in this call
                // even after the first native call has just thrown.
                if (!z) {
                    try {
                        String[] keys = new String[map.size()];
                        String[] values = new String[map.size()];
                        Iterator it = map.entrySet().iterator();
                        int count = 0;
                        while (it.hasNext()) {
                            Map.Entry entry2 = (Map.Entry) it.next();
                            keys[count] = (String) entry2.getKey();
                            values[count] = (String) entry2.getValue();
                            count++;
                        }
                        if (count > 0) {
                            updateProfileBatchNative(this.userId, keys, values, count);
                        }
                    } catch (Exception | UnsatisfiedLinkError unused2) {
                        this.nativeAvailable = false;
                    }
                }
            }
            // The copy goes to the success listener, so the caller's map can be cleared or reused
            // afterwards. Merge mode overwrites only the listed fields and keeps the others in the
            // document.
            HashMap hashMap = new HashMap(map);
            this.firestore.collection("users").document(this.userId).set(hashMap, SetOptions.merge())
                    .addOnSuccessListener(new SuccessDispatcher(17, this, hashMap))
                    .addOnFailureListener(new LoadFailureListener(this, 1));
        }
    }

    /**
     * Posts ProfileUiTask mode 2 only when a binding exists and the visible flag is set.
     */
    public final void scheduleRefresh() {
        if (this.binding != null && this.visible) {
            this.handler.post(new ProfileUiTask(this, 2));
        }
    }

    /**
     * Runs only in the app's main process, where the package name equals the process name. In any
     * other process the fields stay null, and the null checks in the other methods make them
     * return early.
     */
    public final void initFirebase() {
        Context applicationContext = getApplicationContext();
        if (!applicationContext.getPackageName().equals(getApplicationInfo().processName)) {
            return;
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, userId keeps its old value, while Firestore and Storage are
        // still set below.
        if (currentUser != null) {
            this.userId = currentUser.getUid();
        }
        this.firestore = FirebaseFirestore.getInstance();
        this.storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
    }

    /**
     * Reads users/{uid} once; both flags go unchanged to ProfileSnapshotListener, and failure goes
     * to LoadFailureListener mode 0.
     */
    public final void fetchProfile(boolean z, boolean z2) {
        if (this.destroyed.get() || this.firestore == null || this.userId == null) {
            return;
        }
        this.firestore.collection("users").document(this.userId).get()
                .addOnSuccessListener(new ProfileSnapshotListener(this, z, z2))
                .addOnFailureListener(new LoadFailureListener(this, 0));
    }

    public final void cacheFields(Map map) {
        // The resource is created inside the try, so a null userId throws NullPointerException
        // here and is caught, and nothing is cached. A failure partway through leaves the earlier
        // entries in fieldCache.
        try (AutoCloseable closeable = this.keyLocks.lock(this.userId.hashCode())) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                this.fieldCache.put((String) entry.getKey(), new CacheEntry((String) entry.getValue()));
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Pushes entries one at a time; the first UnsatisfiedLinkError stops the loop and turns native
     * off for later calls.
     */
    public final void cacheFieldsNative(Map map) {
        if (!this.nativeAvailable) {
            return;
        }
        try {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                putInProfileCache(this.userId, (String) entry.getKey(), (String) entry.getValue());
            }
        } catch (UnsatisfiedLinkError unused) {
            this.nativeAvailable = false;
        }
    }

    /**
     * Posts UiActionRunnable mode 5 with the given message id, at most once per 300 ms and never
     * while lowMemory is set. Calls at 1000 ms and 1200 ms let only the first through; a call at
     * 1300 ms passes since 300 >= 300.
     */
    public final void updatePhoto(int messageId) {
        if (this.lowMemory.get()) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastToastTime >= 300L && !this.destroyed.get()) {
            // The time is recorded before the context check, so a call that finds the weak
            // reference cleared still uses up the 300 ms window.
            this.lastToastTime = currentTimeMillis;
            Context context = (Context) this.contextRef.get();
            if (context == null) {
                return;
            }
            this.handler.post(new UiActionRunnable(this, context, messageId, 5));
        }
    }

    /**
     * Reads prefs "img_cache_0" to "img_cache_8". Each stored value goes into imageCache under the
     * CacheUtils.appendIndex key, and "img_" plus the index goes into loadedImages. One
     * ProfileUiTask mode 5 is posted if any were found, and the result says whether any were.
     */
    public final boolean restoreImagePrefs() {
        boolean z = false;
        for (int i2 = 0; i2 < 9; i2++) {
            String string = this.prefs.getString("img_cache_" + i2, null);
            if (string != null) {
                String key = CacheUtils.appendIndex(i2, "img_");
                CacheEntry cacheEntry = new CacheEntry(string);
                this.imageCache.put(key, cacheEntry);
                this.loadedImages.add("img_" + i2);
                z = true;
            }
        }
        if (z) {
            this.handler.post(new ProfileUiTask(this, 5));
        }
        return z;
    }

    /**
     * Reads this user's entry map from ProfileCacheStore under its read lock. A missing or empty
     * map, a null user id or any exception returns false. Only a CachedProfile marked complete
     * feeds fieldCache and the native cache and is posted as DispatchTask 13; an incomplete one
     * changes nothing.
     */
    public final boolean loadFromMemoryCache() {
        ProfileCacheStore profileCacheStore = this.cacheStore;
        if (profileCacheStore == null) {
            return false;
        }
        CachedProfile cachedProfile;
        try {
            String str = this.userId;
            cachedProfile = null;
            if (str != null) {
                ReentrantReadWriteLock lock = profileCacheStore.lock;
                lock.readLock().lock();
                try {
                    HashMap stored = (HashMap) profileCacheStore.entries.get(str);
                    if (stored != null && !stored.isEmpty()) {
                        cachedProfile = CachedProfile.from(stored);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }
            if (cachedProfile == null) {
                return false;
            }
        } catch (Exception unused) {
            return false;
        }
        Map map = cachedProfile.values;
        try {
            if (cachedProfile.complete) {
                cacheFields(map);
                cacheFieldsNative(map);
                this.handler.post(new DispatchTask(13, this, map));
                return true;
            }
        } catch (Exception unused2) {
        }
        return false;
    }

    /**
     * Like the fieldCache check in loadProfile, this is all-or-nothing over the 33 fields with
     * pending ones skipped. The first field missing from the native cache sends the map back to
     * the pool and returns false. On success the map feeds both caches and goes to CacheWriteTask
     * mode 0.
     */
    public final boolean loadFromNativeCache() {
        ObjectPool mapPool = this.fieldMapPool;
        if (!this.nativeAvailable) {
            return false;
        }
        try {
            if (!hasProfileCacheData(this.userId)) {
                return false;
            }
            HashMap hashMap = (HashMap) mapPool.acquire();
            if (hashMap == null) {
                hashMap = new HashMap(33);
            }
            for (int i3 = 0; i3 < 33; i3++) {
                String str = this.fieldKeys[i3];
                if (!this.pendingFields.contains(str)) {
                    String cached = getFromProfileCache(this.userId, str);
                    if (cached == null) {
                        hashMap.clear();
                        mapPool.release(hashMap);
                        return false;
                    }
                    hashMap.put(str, cached);
                }
            }
            cacheFields(hashMap);
            cacheFieldsNative(hashMap);
            this.handler.post(new CacheWriteTask(this, hashMap, 0));
            return true;
        } catch (UnsatisfiedLinkError unused) {
            this.nativeAvailable = false;
        }
        return false;
    }

    /**
     * Unlike the other loaders, a partial result counts: a single stored "pe_cache_" plus field
     * key, for example "pe_cache_user_about", is enough to cache what was found, post
     * CacheWriteTask mode 1 and return true. With nothing stored, the map is cleared and returned
     * to the pool.
     */
    public final boolean loadFromPrefs() {
        boolean z = false;
        ObjectPool mapPool = this.fieldMapPool;
        HashMap hashMap = (HashMap) mapPool.acquire();
        if (hashMap == null) {
            hashMap = new HashMap(33);
        }
        for (int i2 = 0; i2 < 33; i2++) {
            String str = this.fieldKeys[i2];
            if (!this.pendingFields.contains(str)) {
                String string = this.prefs.getString("pe_cache_" + str, null);
                if (string != null) {
                    hashMap.put(str, string);
                    z = true;
                }
            }
        }
        if (z) {
            cacheFields(hashMap);
            cacheFieldsNative(hashMap);
            this.handler.post(new CacheWriteTask(this, hashMap, 1));
            return true;
        }
        hashMap.clear();
        mapPool.release(hashMap);
        return false;
    }

    /**
     * Returns false without touching the stream when native is off, when the native call returns
     * false, or when it throws; any exception also turns native off.
     */
    public final boolean compressBitmap(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream, int quality) {
        if (!this.nativeAvailable) {
            return false;
        }
        try {
            int byteCount = bitmap.getByteCount();
            // Input and output are both sized to the raw pixel byte count; a 1080x1080 ARGB_8888
            // bitmap needs 4,665,600 bytes for each buffer.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteCount);
            bitmap.copyPixelsToBuffer(allocateDirect);
            ((Buffer) allocateDirect).rewind();
            ByteBuffer allocateDirect2 = ByteBuffer.allocateDirect(byteCount);
            if (compressImageNative(allocateDirect, allocateDirect2, quality)) {
                ((Buffer) allocateDirect2).flip();
                byte[] bArr = new byte[allocateDirect2.remaining()];
                allocateDirect2.get(bArr);
                byteArrayOutputStream.write(bArr);
                return true;
            }
        } catch (Exception | UnsatisfiedLinkError unused) {
            this.nativeAvailable = false;
        }
        return false;
    }

    /**
     * Applies one edit everywhere in order: it clears the pending mark, then writes fieldCache
     * under the key's lock, the native cache, ProfileCacheStore under "uid:key", and a
     * PreferenceWriteTask mode 0 unless destroyed. Last, it queues the edit for the next Firestore
     * flush.
     */
    public final void updateField(String key, String value) {
        this.pendingFields.remove(key);
        try (AutoCloseable closeable = this.keyLocks.lock(key.hashCode())) {
            this.fieldCache.put(key, new CacheEntry(value));
        } catch (Exception unused) {
        }
        if (this.nativeAvailable) {
            try {
                putInProfileCache(this.userId, key, value);
            } catch (UnsatisfiedLinkError unused2) {
                this.nativeAvailable = false;
            }
        }
        ProfileCacheStore profileCacheStore = this.cacheStore;
        if (profileCacheStore != null) {
            try {
                profileCacheStore.put(this.userId + ":" + key, value);
            } catch (Exception unused3) {
            }
        }
        if (!this.destroyed.get()) {
            try {
                this.executor.execute(new PreferenceWriteTask(this, key, value, 0));
            } catch (Exception unused4) {
            }
        }
        // When 512 edits are already queued, offer returns false and this edit is not queued for
        // Firestore, though the caches above already hold it.
        this.pendingUpdates.offer(new PendingUpdate(key, value));
    }

    /**
     * Does nothing unless the slot has all three views. A null url or the literal "cover" clears
     * the image, shows the add icon, hides the remove icon and keeps the image clickable. Any
     * other url is loaded with requestOptions, and CircleVisibilityCallback gets both icons and
     * the image view.
     */
    public final void loadPhoto(int index, String url) {
        RoundedImageView roundedImageView = (RoundedImageView) this.photoViews.get(index);
        Circle circle = (Circle) this.addIcons.get(index);
        Circle circle2 = (Circle) this.removeIcons.get(index);
        if (roundedImageView == null || circle == null || circle2 == null) {
            return;
        }
        if (url == null || url.equals("cover")) {
            this.requestManager.load((String) null).into(roundedImageView);
            roundedImageView.setClickable(true);
            circle.setVisibility(View.VISIBLE);
            circle2.setVisibility(View.GONE);
        } else {
            this.requestManager.load(url).apply(this.requestOptions).listener(new CircleVisibilityCallback(circle, circle2, roundedImageView)).into(roundedImageView);
        }
    }

    /**
     * "user_height" is read as centimetres and shown in feet and inches; any other field is read
     * as kilograms and shown in pounds. Every conversion truncates: 175 gives 5.741 ft, so 5 and
     * 0.741*12 = 8.89, shown as 8; 70 gives 154.32, shown as 154.
     */
    public final void bindMeasurement(int value, TextView metricView, TextView imperialView, String field) {
        if (field.equals("user_height")) {
            Locale locale = Locale.US;
            metricView.setText(value + getString(2131886923));
            double feet = value * 0.0328084d;
            int wholeFeet = (int) feet;
            StringBuilder sb = new StringBuilder();
            sb.append(wholeFeet);
            sb.append(getString(2131886940));
            sb.append((int) ((feet - wholeFeet) * 12.0d));
            sb.append(getString(2131886946));
            imperialView.setText(sb.toString());
        } else {
            Locale locale2 = Locale.US;
            metricView.setText(value + getString(2131886952));
            imperialView.setText(((int) (value * 2.20462d)) + getString(2131886954));
        }
    }

    /**
     * Writes each non-pending field's value to its view, using the placeholder string for a
     * missing or null value. Fields whose view was not found in onCreate are skipped.
     */
    public final void bindFields(Map map) {
        if (this.binding == null || this.destroyed.get()) {
            return;
        }
        String string = getString(2131886912);
        for (int i2 = 0; i2 < 33; i2++) {
            String str = this.fieldKeys[i2];
            if (!this.pendingFields.contains(str)) {
                TextView textView = this.fieldViews[i2];
                if (textView != null) {
                    String text = (String) map.get(str);
                    if (text == null) {
                        text = string;
                    }
                    textView.setText(text);
                }
            }
        }
    }

    public final void uploadPhoto(String name, Bitmap bitmap, String path, String slot) {
        String fieldKey;
        // Slot "0" maps to "user_cover"; any other slot goes through KeyUtils.concat with the slot
        // string.
        if ("0".equals(slot)) {
            fieldKey = "user_cover";
        } else {
            fieldKey = KeyUtils.concat("user_cover", slot);
        }
        // Passes a maximum size of 400 and ProfileUiTask mode 0 as the runnable for
        // ImageUploadTask.
        uploadImage(name, bitmap, 400, path, fieldKey, slot, new ProfileUiTask(this, 0));
    }

    /**
     * Runs ImageUploadTask on the executor when Firestore and Storage are ready. Otherwise it
     * posts ProfileUiTask mode 0 straight away instead of the runnable it was given.
     */
    public final void uploadImage(String name, Bitmap bitmap, int maxSize, String path, String fieldKey, String slot, Runnable runnable) {
        if (this.firestore != null && this.storageRef != null) {
            this.executor.execute(new ImageUploadTask(this, maxSize, bitmap, name, path, fieldKey, slot, runnable));
            return;
        }
        this.handler.post(new ProfileUiTask(this, 0));
    }

    /**
     * Uploads the bytes, then chains the task through GenericCallbackAdapter(21). Success goes to
     * AvatarUrlListener with the path, name, key and runnable. Failure goes to
     * UploadFailureListener with the attempt number and the same reference, bytes and keys.
     */
    public final void uploadBytes(StorageReference reference, byte[] bArr, String name, String path, String key, Runnable runnable, int attempt) {
        reference.putBytes(bArr).continueWithTask(new GenericCallbackAdapter(21)).addOnSuccessListener(new AvatarUrlListener(this, path, name, key, runnable))
                .addOnFailureListener(new UploadFailureListener(attempt, this, reference, runnable, name, path, key, bArr));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Undone in onDestroy; if it stayed registered, the application would keep a reference to
        // this activity.
        getApplication().registerComponentCallbacks(this);
        View inflate = getLayoutInflater().inflate(2131493065, null, false);
        // i2 is set to each id before its lookup, so the first null result leaves the chain, skips
        // the setup and reaches the throw with i2 naming that view. Most views are only checked
        // for presence; the binding keeps the root, progress overlay, progress bar, toolbar and
        // six text views.
        int i2 = 2131296398;
        if (((AppBarLayout) ViewBindings.findChildViewById(inflate, 2131296398)) != null) {
        i2 = 2131296721;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296721)) != null) {
        i2 = 2131296722;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296722)) != null) {
        i2 = 2131296723;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296723)) != null) {
        i2 = 2131296724;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296724)) != null) {
        i2 = 2131296725;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296725)) != null) {
        i2 = 2131296726;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296726)) != null) {
        i2 = 2131296727;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296727)) != null) {
        i2 = 2131296728;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296728)) != null) {
        i2 = 2131296729;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296729)) != null) {
        i2 = 2131296730;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296730)) != null) {
        i2 = 2131296731;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296731)) != null) {
        i2 = 2131296732;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296732)) != null) {
        i2 = 2131296733;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296733)) != null) {
        i2 = 2131296734;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296734)) != null) {
        i2 = 2131296735;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296735)) != null) {
        i2 = 2131296736;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296736)) != null) {
        i2 = 2131296737;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296737)) != null) {
        i2 = 2131296738;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296738)) != null) {
        i2 = 2131296739;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296739)) != null) {
        i2 = 2131296740;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296740)) != null) {
        i2 = 2131296741;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296741)) != null) {
        i2 = 2131296742;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296742)) != null) {
        i2 = 2131296743;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296743)) != null) {
        i2 = 2131296744;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296744)) != null) {
        i2 = 2131296745;
        if (((RoundedImageView) ViewBindings.findChildViewById(inflate, 2131296745)) != null) {
        i2 = 2131296746;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296746)) != null) {
        i2 = 2131296747;
        if (((Circle) ViewBindings.findChildViewById(inflate, 2131296747)) != null) {
        i2 = 2131296887;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(inflate, 2131296887);
        if (frameLayout != null) {
        i2 = 2131297066;
        ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(inflate, 2131297066);
        if (progressBar != null) {
        i2 = 2131297296;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297296)) != null) {
        i2 = 2131297305;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297305)) != null) {
        i2 = 2131297309;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297309)) != null) {
        i2 = 2131297310;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297310)) != null) {
        i2 = 2131297317;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297317)) != null) {
        i2 = 2131297323;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297323)) != null) {
        i2 = 2131297324;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297324)) != null) {
        i2 = 2131297327;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297327)) != null) {
        i2 = 2131297328;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297328)) != null) {
        i2 = 2131297329;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297329)) != null) {
        i2 = 2131297334;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297334)) != null) {
        i2 = 2131297335;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297335)) != null) {
        i2 = 2131297336;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297336)) != null) {
        i2 = 2131297337;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297337)) != null) {
        i2 = 2131297338;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297338)) != null) {
        i2 = 2131297339;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297339)) != null) {
        i2 = 2131297344;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297344)) != null) {
        i2 = 2131297347;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297347)) != null) {
        i2 = 2131297353;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297353)) != null) {
        i2 = 2131297377;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297377)) != null) {
        i2 = 2131297378;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297378)) != null) {
        i2 = 2131297379;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297379)) != null) {
        i2 = 2131297380;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297380)) != null) {
        i2 = 2131297381;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297381)) != null) {
        i2 = 2131297382;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297382)) != null) {
        i2 = 2131297383;
        TextView textView = (TextView) ViewBindings.findChildViewById(inflate, 2131297383);
        if (textView != null) {
        i2 = 2131297384;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297384)) != null) {
        i2 = 2131297385;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297385)) != null) {
        i2 = 2131297386;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297386)) != null) {
        i2 = 2131297387;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297387)) != null) {
        i2 = 2131297388;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297388)) != null) {
        i2 = 2131297389;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297389)) != null) {
        i2 = 2131297390;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297390)) != null) {
        i2 = 2131297391;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297391)) != null) {
        i2 = 2131297392;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297392)) != null) {
        i2 = 2131297393;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297393)) != null) {
        i2 = 2131297394;
        TextView textView2 = (TextView) ViewBindings.findChildViewById(inflate, 2131297394);
        if (textView2 != null) {
        i2 = 2131297395;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297395)) != null) {
        i2 = 2131297396;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297396)) != null) {
        i2 = 2131297397;
        TextView textView3 = (TextView) ViewBindings.findChildViewById(inflate, 2131297397);
        if (textView3 != null) {
        i2 = 2131297398;
        TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, 2131297398);
        if (textView4 != null) {
        i2 = 2131297399;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297399)) != null) {
        i2 = 2131297400;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297400)) != null) {
        i2 = 2131297401;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297401)) != null) {
        i2 = 2131297402;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297402)) != null) {
        i2 = 2131297405;
        TextView textView5 = (TextView) ViewBindings.findChildViewById(inflate, 2131297405);
        if (textView5 != null) {
        i2 = 2131297406;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297406)) != null) {
        i2 = 2131297407;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297407)) != null) {
        i2 = 2131297408;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297408)) != null) {
        i2 = 2131297409;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297409)) != null) {
        i2 = 2131297410;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297410)) != null) {
        i2 = 2131297411;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297411)) != null) {
        i2 = 2131297453;
        TextView textView6 = (TextView) ViewBindings.findChildViewById(inflate, 2131297453);
        if (textView6 != null) {
        i2 = 2131297455;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297455)) != null) {
        i2 = 2131297456;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297456)) != null) {
        i2 = 2131297465;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297465)) != null) {
        i2 = 2131297471;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297471)) != null) {
        i2 = 2131297472;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297472)) != null) {
        i2 = 2131297473;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297473)) != null) {
        i2 = 2131297493;
        if (((TextView) ViewBindings.findChildViewById(inflate, 2131297493)) != null) {
        i2 = 2131297541;
        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, 2131297541);
        if (toolbar != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) inflate;
            ActivityAdminMessageBinding newBinding = new ActivityAdminMessageBinding();
            newBinding.root = coordinatorLayout;
            newBinding.progressOverlay = frameLayout;
            newBinding.progressBar = progressBar;
            newBinding.company = textView;
            newBinding.jobTitle = textView2;
            newBinding.looking = textView3;
            newBinding.marital = textView4;
            newBinding.seeking = textView5;
            newBinding.progressText = textView6;
            newBinding.toolbar = toolbar;
            this.binding = newBinding;
            setContentView(coordinatorLayout);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
            KeyboardController keyboardController = new KeyboardController(decorView);
            */
            View keyboardController = (decorView);

            // Every SDK branch builds the controller the same way from the window and decor view.
            int sdk = Build.VERSION.SDK_INT;

            WindowInsetsControllerCompat controller;
            if (sdk >= 30) {
                WindowInsetsController windowInsetsController = window.getInsetsController();
                WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
                controller = api30Controller;
                /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                api30Controller.window = window;
                */
            } else if (sdk >= 26) {
                controller = new WindowInsetsControllerCompat(window, keyboardController);
            } else if (sdk >= 23) {
                controller = new WindowInsetsControllerCompat(window, keyboardController);
            } else {
                controller = new WindowInsetsControllerCompat(window, keyboardController);
            }

            // Asks for dark status bar icons so they stay visible on the white bar set above.
            controller.setAppearanceLightStatusBars(true);

            this.contextRef = new WeakReference(this);
            initFirebase();
            this.photoViews = new SparseArray(9);
            this.addIcons = new SparseArray(9);
            this.removeIcons = new SparseArray(9);
            this.choiceArrays = new HashMap();

            // Resource ids line up index by index with choiceNames, so iArr[i] supplies the array
            // for choiceNames[i].
            int[] iArr = {2130903057, 2130903061, 2130903058, 2130903062, 2130903043, 2130903051, 2130903048, 2130903045, 2130903044, 2130903049, 2130903050, 2130903053, 2130903064, 2130903054, 2130903047, 2130903055, 2130903059, 2130903046, 2130903063, 2130903056, 2130903060};
            String[] choiceNames = {"looking", "seeking", "marital", "sexual", "appearance", "feature", "ethnicity", "bodytype", "bodyart", "eyecolor", "eyewear", "haircolor", "starsign", "income", "education", "language", "religion", "drinking", "smoking", "living", "relocation"};
            for (int i3 = 0; i3 < 21; i3++) {
                this.choiceArrays.put("user_" + choiceNames[i3], getResources().getStringArray(iArr[i3]));
            }

            this.requestManager = com.bumptech.glide.Glide.with(this);
            // Placeholder and error share one drawable, disk caching is off, memory caching stays
            // on, and RGB_565 decoding uses 2 bytes per pixel instead of 4.
            this.requestOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions()
                    .placeholder(2131231076)).error(2131231076))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)).skipMemoryCache(false))
                    .format(DecodeFormat.PREFER_RGB_565);

            // Prefills the pools with 4 maps each for mapPoolA and fieldMapPool, 4 lists, and 2
            // streams of 8 KiB (only while i5 < 2); failures are ignored and the pool simply holds
            // fewer.
            for (int i5 = 0; i5 < 4; i5++) {
                try {
                    this.mapPoolA.release(new HashMap(16));
                    this.fieldMapPool.release(new HashMap(16));
                    this.listPool.release(new ArrayList(8));
                    if (i5 < 2) {
                        this.streamPool.release(new ByteArrayOutputStream(8192));
                    }
                } catch (Exception unused) {
                }
            }

            this.fieldKeys = new String[33];
            this.fieldViews = new TextView[33];
            String[] fields = ViewIds.FIELDS;
            for (int i6 = 0; i6 < 33; i6++) {
                this.fieldKeys[i6] = "user_" + fields[i6];
            }
            // Both launchers are registered during onCreate, as the Activity Result API requires
            // registration before the activity is started.
            this.photoPickerLauncher = (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 0));
            this.coverPickerLauncher = (ActivityResultLauncher) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickerResultCallback(this, 1));

            try {
                // ProfileCacheStore is created only after the library loads; an exception from its
                // constructor is also caught here and turns native off.
                System.loadLibrary("profile-native");
                this.nativeAvailable = true;
                String cachePath = getFilesDir() + "/profile_cache.bin";
                this.cacheStore = new ProfileCacheStore(cachePath);
            } catch (Exception | UnsatisfiedLinkError unused2) {
                this.nativeAvailable = false;
            }

            // Mode 0 is Context.MODE_PRIVATE; these prefs hold the "pe_cache_" and "img_cache_"
            // values the loaders read.
            this.prefs = getSharedPreferences("ProfileEditPrefs", 0);

            setSupportActionBar((Toolbar) this.binding.toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(2131886352);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            ((Toolbar) this.binding.toolbar).setNavigationOnClickListener(new NavigationClickListener(this, 0));

            // A slot whose image, add icon or remove icon is missing is left out of the three
            // SparseArrays, so loadPhoto later ignores it. Found slots start empty with the add
            // icon visible (0) and the remove icon gone (8).
            for (int i7 = 0; i7 < 9; i7++) {
                RoundedImageView roundedImageView = (RoundedImageView) ((CoordinatorLayout) this.binding.root).findViewById(ViewIds.PHOTO_IDS[i7]);
                Circle circle = (Circle) ((CoordinatorLayout) this.binding.root).findViewById(ViewIds.ADD_ICON_IDS[i7]);
                Circle circle2 = (Circle) ((CoordinatorLayout) this.binding.root).findViewById(ViewIds.REMOVE_ICON_IDS[i7]);
                if (!(roundedImageView == null || circle == null || circle2 == null)) {
                    this.photoViews.put(i7, roundedImageView);
                    this.addIcons.put(i7, circle);
                    this.removeIcons.put(i7, circle2);
                    String slot = String.valueOf(i7);
                    // The image and the add icon share the mode 0 listener; the remove icon gets
                    // mode 1, all tied to the slot string.
                    PhotoPickClickListener pickListener = new PhotoPickClickListener(this, slot, 0);
                    roundedImageView.setOnClickListener(pickListener);
                    circle.setOnClickListener(pickListener);
                    circle2.setOnClickListener(new PhotoPickClickListener(this, slot, 1));
                    this.requestManager.load((String) null).into(roundedImageView);
                    circle.setVisibility(0);
                    circle2.setVisibility(8);
                    roundedImageView.setClickable(true);
                }
            }

            for (int i8 = 0; i8 < 33; i8++) {
                String field = fields[i8];
                int viewId;
                // Maps each field name to its text view id; a name not listed gets 0, so
                // fieldViews[i] stays null and the bind and click loops skip it.
                switch (field) {
                    case "about":
                        viewId = 2131297377;
                        break;
                    case "activities":
                        viewId = 2131297378;
                        break;
                    case "appearance":
                        viewId = 2131297379;
                        break;
                    case "bodyart":
                        viewId = 2131297380;
                        break;
                    case "bodytype":
                        viewId = 2131297381;
                        break;
                    case "books":
                        viewId = 2131297382;
                        break;
                    case "company":
                        viewId = 2131297383;
                        break;
                    case "drinking":
                        viewId = 2131297384;
                        break;
                    case "education":
                        viewId = 2131297385;
                        break;
                    case "ethnicity":
                        viewId = 2131297386;
                        break;
                    case "eyecolor":
                        viewId = 2131297387;
                        break;
                    case "eyewear":
                        viewId = 2131297388;
                        break;
                    case "feature":
                        viewId = 2131297389;
                        break;
                    case "haircolor":
                        viewId = 2131297390;
                        break;
                    case "height":
                        viewId = 2131297391;
                        break;
                    case "income":
                        viewId = 2131297392;
                        break;
                    case "interests":
                        viewId = 2131297393;
                        break;
                    case "jobtitle":
                        viewId = 2131297394;
                        break;
                    case "language":
                        viewId = 2131297395;
                        break;
                    case "living":
                        viewId = 2131297396;
                        break;
                    case "looking":
                        viewId = 2131297397;
                        break;
                    case "marital":
                        viewId = 2131297398;
                        break;
                    case "movies":
                        viewId = 2131297399;
                        break;
                    case "musics":
                        viewId = 2131297400;
                        break;
                    case "religion":
                        viewId = 2131297401;
                        break;
                    case "relocation":
                        viewId = 2131297402;
                        break;
                    case "seeking":
                        viewId = 2131297405;
                        break;
                    case "sexual":
                        viewId = 2131297406;
                        break;
                    case "smoking":
                        viewId = 2131297407;
                        break;
                    case "sports":
                        viewId = 2131297408;
                        break;
                    case "starsign":
                        viewId = 2131297409;
                        break;
                    case "tvshows":
                        viewId = 2131297410;
                        break;
                    case "weight":
                        viewId = 2131297411;
                        break;
                    default:
                        viewId = 0;
                        break;
                }
                if (viewId != 0) {
                    TextView textView7 = (TextView) ((CoordinatorLayout) this.binding.root).findViewById(viewId);
                    if (textView7 != null) {
                        this.fieldViews[i8] = textView7;
                    }
                }
            }

            ActivityAdminMessageBinding currentBinding = this.binding;
            if (currentBinding != null) {
                // Five fields get NavigationClickListener modes 2, 3, 4, 5 and 1; the loop below
                // skips exactly those five so their handlers are not replaced by RowClickListener.
                NavigationClickListener lookingListener = new NavigationClickListener(this, 2);
                bindRowClick((TextView) currentBinding.looking, lookingListener);
                bindRowClick((TextView) this.binding.seeking, new NavigationClickListener(this, 3));
                bindRowClick((TextView) this.binding.marital, new NavigationClickListener(this, 4));
                bindRowClick((TextView) this.binding.jobTitle, new NavigationClickListener(this, 5));
                bindRowClick((TextView) this.binding.company, new NavigationClickListener(this, 1));

                for (int i9 = 0; i9 < 33; i9++) {
                    String field = fields[i9];
                    switch (field) {
                        case "company":
                        case "jobtitle":
                        case "looking":
                        case "marital":
                        case "seeking":
                            break;
                        default:
                            TextView textView8 = this.fieldViews[i9];
                            if (textView8 != null) {
                                bindRowClick(textView8, new RowClickListener(i9, textView8, this, field));
                            }
                            break;
                    }
                }
            }

            ProfileUiTask batchTask = new ProfileUiTask(this, 4);
            this.batchThread = new Thread(batchTask, "ProfileBatchProcessor");
            // As a daemon it does not keep the process alive; onDestroy interrupts it.
            this.batchThread.setDaemon(true);
            this.batchThread.start();

            // Runs after Firebase, the keys, the views and the caches are all set, since
            // loadProfile reads every one of them.
            loadProfile();
            return;
        }
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}
        }}}}}}}}}}

        String str5 = "Missing required view with ID: ";
        // getResourceName returns the package:type/entry form of the id left in i2, so the message
        // names the first missing view.
        throw new NullPointerException(str5.concat(inflate.getResources().getResourceName(i2)));
    }

    @Override
    public final void onDestroy() {
        getApplication().unregisterComponentCallbacks(this);
        super.onDestroy();
        // Set after super.onDestroy; from here on cacheAndUpload, updateField, saveToFirestore,
        // fetchProfile and the load paths see the activity as gone.
        this.destroyed.set(true);
        Thread thread = this.batchThread;
        if (thread != null) {
            thread.interrupt();
            this.batchThread = null;
        }
        // A null token removes every posted runnable and message, so queued UI tasks never run
        // against the released views.
        this.handler.removeCallbacksAndMessages(null);
        // Interrupts running tasks and drops queued ones; later execute calls throw
        // RejectedExecutionException.
        this.executor.shutdownNow();
        SparseArray sparseArray = this.photoViews;
        if (sparseArray != null) {
            sparseArray.clear();
        }
        SparseArray sparseArray2 = this.addIcons;
        if (sparseArray2 != null) {
            sparseArray2.clear();
        }
        SparseArray sparseArray3 = this.removeIcons;
        if (sparseArray3 != null) {
            sparseArray3.clear();
        }
        TextView[] textViewArr = this.fieldViews;
        if (textViewArr != null) {
            Arrays.fill(textViewArr, null);
        }
        HashMap hashMap = this.choiceArrays;
        if (hashMap != null) {
            hashMap.clear();
        }
        // Edits still queued are dropped here; onPause, which normally runs before onDestroy, is
        // where they are flushed to Firestore.
        this.pendingUpdates.clear();
        this.activeUploads.clear();
        this.loadedImages.clear();
        ActivityResultLauncher launcher = this.coverPickerLauncher;
        if (launcher != null) {
            launcher.unregister();
        }
        ActivityResultLauncher launcher2 = this.photoPickerLauncher;
        if (launcher2 != null) {
            launcher2.unregister();
        }
        Reference reference = this.contextRef;
        if (reference != null) {
            reference.clear();
        }
        ProfileCacheStore profileCacheStore = this.cacheStore;
        if (profileCacheStore != null) {
            try {
                profileCacheStore.close();
            } catch (Exception unused) {
            }
        }
        this.toast = null;
        this.pendingFields.clear();
        this.binding = null;
        this.requestManager = null;
        this.coverPickerLauncher = null;
        this.photoPickerLauncher = null;
        this.storageRef = null;
        this.userId = null;
        this.choiceArrays = null;
        this.fieldKeys = null;
        this.fieldViews = null;
    }

    /**
     * Flushes queued edits to Firestore, then forces the cache store's buffer while holding its
     * read lock, so other readers can continue meanwhile. Any Throwable from force is ignored.
     */
    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
        flushPendingUpdates();
        ProfileCacheStore profileCacheStore = this.cacheStore;
        if (profileCacheStore != null) {
            try {
                ReentrantReadWriteLock lock = profileCacheStore.lock;
                lock.readLock().lock();
                try {
                    profileCacheStore.buffer.force();
                } catch (Throwable unused) {
                }
                lock.readLock().unlock();
            } catch (Exception unused2) {
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
    }

    /**
     * Bound from the "profile-native" library loaded in onCreate; each call site in this class
     * catches UnsatisfiedLinkError and clears nativeAvailable.
     */
    private native boolean compressImageNative(ByteBuffer source, ByteBuffer target, int quality);

    private native String getFromProfileCache(String userId, String key);

    private native boolean hasProfileCacheData(String userId);

    private native void prefetchProfileCache(String userId);

    private native void putInProfileCache(String userId, String key, String value);

    private native void updateProfileBatchNative(String userId, String[] keys, String[] values, int count);

    private native boolean updateProfileBatchSIMD(ByteBuffer buffer, int count);

    /**
     * Sets lowMemory without clearing it; only onTrimMemory with a level below 10 resets it.
     */
    @Override
    public final void onLowMemory() {
        this.lowMemory.set(true);
        this.toast = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        long currentTimeMillis = System.currentTimeMillis();
        // On the first start lastRefreshTime is 0, so this runs right after the loadProfile at the
        // end of onCreate; if that call's check still holds the loading flag, this one starts no
        // second check.
        if (currentTimeMillis - this.lastRefreshTime > 5000L) {
            this.lastRefreshTime = currentTimeMillis;
            loadProfile();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // 10 is ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, and higher levels such as UI_HIDDEN
        // also land here. They set lowMemory, drop the toast and flush queued edits. Lower levels
        // such as RUNNING_MODERATE (5) clear lowMemory.
        if (level >= 10) {
            this.lowMemory.set(true);
            this.toast = null;
            flushPendingUpdates();
        } else {
            this.lowMemory.set(false);
        }
    }
}
