package com.chat.chinadating.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pools;

import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.DispatchTask;
import app.chat.handlers.HandlerTask;
import app.chat.handlers.SettingsCompleteListener;
import app.chat.handlers.UiActionRunnable;
import app.chat.handlers.UserProfileStore;
import app.listeners.ActionClickListener;
import app.listeners.UiTaskRunner;

/**
 * The settings screen (SettingsFragment's settings row): links to the app preferences, account, notification, privacy
 * and language screens, and signing out (confirmed in a dialog: app.listeners.ActionClickListener 5 -> the user goes
 * offline and loses the token, then app.chat.handlers.SettingsCompleteListener 1 clears the caches (UiTaskRunner 14),
 * signs out and opens StartActivity). Written from its callers (SettingsCompleteListener, EmptyCompleteListener,
 * UiActionRunnable 2, app.chat.handlers.DispatchTask 4, app.listeners.CompleteHandler / UiTaskRunner 14); the layout is a
 * stand-in (the original was missing). The settings cache (prefs SettingsCache) is reloaded when pendingReload is set
 * (the location changed).
 * Whom the users grid and the swipe cards show (show_gender, show_location): loaded from the user document, else from
 * the cache (UserProfileStore 0, SettingsCompleteListener 0 and 2), kept in SettingsCache (DispatchTask 4) and shown
 * from there (HandlerTask 1); a change is saved (UiTaskRunner 12) and marks the grid and the cards for a reload
 * (UiTaskRunner 13).
 */
public final class SettingsActivity extends AppCompatActivity {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean pendingReload;
    // The data categories whose local caches (app.delete.callbacks.NotificationCleaner) are cleared after signing out
    // (UiTaskRunner 14)
    public static final String[] prefetchKeys = {"favors", "matches", "visits", "likes", "block", "loves", "chats", "nopes"};
    // The user document's values that the screen keeps (UserProfileStore 0)
    public static final String[] settingKeys = {"show_gender", "show_location", "user_city", "user_state", "user_country"};

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public WeakReference contextRef;
    // The signed-in user (read after signing out: UiTaskRunner 14 clears the caches kept under this id)
    public String userId;
    public DocumentReference userRef;
    public DocumentReference userDocument;
    public final Pools.Pool arrayMapPool = new Pools.SynchronizedPool(4);
    // The maps of saved changes come back here (SuccessDispatcher 7), for the next change
    public final MapQueue eventQueue = new MapQueue();
    public FirebaseFirestore firestore;
    // ActionClickListener 5 signs out only while this is false (nothing of the stand-in screen sets it)
    public final AtomicBoolean busy = new AtomicBoolean(false);
    public final Set pendingTasks = Collections.newSetFromMap(new ConcurrentHashMap());
    public final ConcurrentHashMap memoryCache = new ConcurrentHashMap();
    // The online-status tracker (SettingsCompleteListener 1 reads it as themeState, ActionClickListener 5 as
    // activityTracker: the same singleton)
    public final ActivityTracker themeState = ActivityTracker.instance;
    public final ActivityTracker activityTracker = ActivityTracker.instance;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public Toast pendingToast;
    public final ForkJoinPool workerPool = ForkJoinPool.commonPool();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user the screen closes before userId and the document references are
        // set, so nothing below runs with a null uid.
        if (user == null) {
            finish();
            return;
        }
        contextRef = new WeakReference(getApplicationContext());
        userId = user.getUid();
        firestore = FirebaseFirestore.getInstance();
        // Both fields point to the same document, users/<uid>.
        userDocument = userRef = firestore.collection("users").document(userId);
        setContentView(R.layout.activity_settings_screen);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        open(R.id.settings_app_row, ApplicationSettingsActivity.class);
        open(R.id.settings_account_row, AccountSettings.class);
        open(R.id.settings_notification_row, NotificationActivity.class);
        open(R.id.settings_privacy_row, PrivacyActivity.class);
        open(R.id.settings_language_row, LanguageSelectionActivity.class);
        findViewById(R.id.settings_gender_row).setOnClickListener(v -> choose("show_gender", "Any", "Man", "Woman"));
        findViewById(R.id.settings_location_row).setOnClickListener(v -> {
            // The location choices are "Anywhere" plus the cached city, state and country. Values
            // that were never cached come back null, and choose drops them.
            android.content.SharedPreferences cache = getSharedPreferences("SettingsCache", 0);
            choose("show_location", "Anywhere", cache.getString("user_city", null), cache.getString("user_state", null),
                    cache.getString("user_country", null));
        });
        // The cached values are shown at once. load(2) then fetches the server copy and shows it.
        uiHandler.post(new HandlerTask(this, 1));
        load(2);
        findViewById(R.id.settings_sign_out).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.settings_sign_out)
                .setMessage(R.string.settings_sign_out_confirm)
                .setPositiveButton(R.string.settings_sign_out, new ActionClickListener(this, 5))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    // Reads the user document from the server (else from the cache): 2 shows it, 0 only keeps it
    public final void load(int kind) {
        // continueWithTask runs its continuation on failure as well, so UserProfileStore 0 also
        // gets the failed server read (for example when offline).
        userDocument.get(Source.SERVER).continueWithTask(new UserProfileStore(this, 0))
                .addOnCompleteListener(new SettingsCompleteListener(this, kind));
    }

    // A single-choice list of the setting's values (the empty ones left out); the chosen one is kept and saved
    public final void choose(String key, String... values) {
        java.util.List<String> items = new java.util.ArrayList<>();
        // Nulls, empty strings and repeats are dropped. A city and a state that are both "X" give
        // one entry, and "which" indexes this reduced array.
        for (String value : values) if (value != null && !value.isEmpty() && !items.contains(value)) items.add(value);
        String[] choices = items.toArray(new String[0]);
        new AlertDialog.Builder(this).setItems(choices, (dialog, which) -> {
            // The pool holds up to 4 maps. acquire() returns null when it is empty, and then a new
            // map is made.
            ArrayMap changes = (ArrayMap) arrayMapPool.acquire();
            if (changes == null) changes = new ArrayMap(2);
            changes.put(key, choices[which]);
            // This runs synchronously and writes SettingsCache before the posted HandlerTask reads
            // it, so the row shows the new value.
            new DispatchTask(this, choices[which], key, 4).run();
            uiHandler.post(new HandlerTask(this, 1));
            // These two tasks go to the common pool and may run in either order or at once.
            workerPool.execute(new UiTaskRunner(12, this, changes));
            workerPool.execute(new UiTaskRunner(13, this, String.valueOf(System.currentTimeMillis())));
        }).show();
    }

    public final class MapQueue {
        public final void enqueue(ArrayMap map) {
            // SynchronizedPool.release throws IllegalStateException if this same map is already
            // pooled. When the pool already holds 4 maps, the map is dropped.
            arrayMapPool.release(map);
        }
    }

    public final void open(int rowId, Class screen) {
        View row = findViewById(rowId);
        row.setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    public final void showToast(int messageRes) {
        if (destroyed.get()) return;
        // Posted to the main looper, so this can be called from worker threads. Nothing is posted
        // once the screen is destroyed.
        mainHandler.post(new UiActionRunnable(this, messageRes, 2, (Context) getApplicationContext()));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
        if (pendingReload) {
            // The flag is cleared before the reload, so one change causes one reload.
            pendingReload = false;
            memoryCache.clear();
            uiHandler.post(new HandlerTask(this, 1));
            // Kind 0 only keeps the document. The HandlerTask posted above shows the cached
            // values.
            load(0);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        // Only uiHandler posts are dropped. Toasts already posted on the static mainHandler still
        // run.
        uiHandler.removeCallbacksAndMessages(null);
        pendingTasks.clear();
        super.onDestroy();
    }
}
