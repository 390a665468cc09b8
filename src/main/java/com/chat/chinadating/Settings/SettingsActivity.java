package com.chat.chinadating.Settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chat.chinadating.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.UiActionRunnable;
import app.listeners.ActionClickListener;

/**
 * The settings screen (SettingsFragment's settings row): links to the app preferences, account, notification, privacy
 * and language screens, and signing out (confirmed in a dialog: app.listeners.ActionClickListener 5 -> the user goes
 * offline and loses the token, then app.chat.handlers.SettingsCompleteListener 1 clears the caches (UiTaskRunner 14),
 * signs out and opens StartActivity). Written from its callers (SettingsCompleteListener, EmptyCompleteListener,
 * UiActionRunnable 2, app.chat.handlers.DispatchTask 4, app.listeners.CompleteHandler / UiTaskRunner 14); the layout is a
 * stand-in (the original was missing). The settings cache (prefs SettingsCache) is reloaded when pendingReload is set
 * (the location changed).
 */
public final class SettingsActivity extends AppCompatActivity {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile boolean pendingReload;
    // The data categories whose local caches (app.delete.callbacks.NotificationCleaner) are cleared after signing out
    // (UiTaskRunner 14)
    public static final String[] prefetchKeys = {"favors", "matches", "visits", "likes", "block", "loves", "chats", "nopes"};

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public WeakReference contextRef;
    // The signed-in user (read after signing out: UiTaskRunner 14 clears the caches kept under this id)
    public String userId;
    public DocumentReference userRef;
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
        if (user == null) {
            finish();
            return;
        }
        contextRef = new WeakReference(getApplicationContext());
        userId = user.getUid();
        firestore = FirebaseFirestore.getInstance();
        userRef = firestore.collection("users").document(userId);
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
        findViewById(R.id.settings_sign_out).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.settings_sign_out)
                .setMessage(R.string.settings_sign_out_confirm)
                .setPositiveButton(R.string.settings_sign_out, new ActionClickListener(this, 5))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    public final void open(int rowId, Class screen) {
        View row = findViewById(rowId);
        row.setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    public final void showToast(int messageRes) {
        if (destroyed.get()) return;
        mainHandler.post(new UiActionRunnable(this, messageRes, 2, (Context) getApplicationContext()));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
        if (pendingReload) {
            pendingReload = false;
            memoryCache.clear();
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
        uiHandler.removeCallbacksAndMessages(null);
        pendingTasks.clear();
        super.onDestroy();
    }
}
