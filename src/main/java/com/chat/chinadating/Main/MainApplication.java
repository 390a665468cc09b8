package com.chat.chinadating.Main;

import executors.ExecutorPool;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import app.listeners2.AppCleanupTask;
import app.listeners2.PreferenceChangeListener;
import ui.listeners.AppExecutors;
import ui.listeners.IntervalConfig;
import util.ResultCollector;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.chat.chinadating.java.RelativeTime;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.PersistentCacheSettings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MainApplication extends Application implements DefaultLifecycleObserver {

    public static final int INITIAL_VALUE;
    public SharedPreferences prefs;
    public final PreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    public FirebaseFirestore firestore;

    public static void applyUpdateFrequency(String frequency) {
        frequency.getClass();
        RelativeTime.setCustomIntervals(!frequency.equals("frequent") ?
                (!frequency.equals("battery_saving") ? IntervalConfig.of(1000, 60000, 300000, 3600000) : IntervalConfig.of(60000, 300000, 900000)) :
                IntervalConfig.of(1000, 30000, 60000));
    }

    @Override
    public final void onCreate() {
        boolean isMainProcess = true;
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = Application.getProcessName();
            isMainProcess = getPackageName().equals(processName);
        } else {
            try {
                BufferedReader cmdlineReader = new BufferedReader(new FileReader("/proc/self/cmdline"));
                try {
                    String cmdline = cmdlineReader.readLine();

                    cmdlineReader.close();
                    if (cmdline != null) {
                        cmdline = cmdline.trim();
                    }
                    if (cmdline != null) {
                        isMainProcess = getPackageName().equals(cmdline.split("\u0000")[0]);
                    } else {
                        isMainProcess = getPackageName().equals(cmdline);
                    }
                } finally {
                    try {
                        cmdlineReader.close();
                    } catch (Throwable th) {
                    }
                }
            } catch (IOException e) {
            }
        }
        if (!isMainProcess) return;

        RxJavaPlugins.setErrorHandler(new ResultCollector(28));

        prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        applyUpdateFrequency(prefs.getString("time_update_frequency", "balanced"));

        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.cancelAll();
        } catch (SecurityException ignored) {
        }


        new Handler(Looper.getMainLooper()).post(new AppCleanupTask(this,1));


        firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setLocalCacheSettings(PersistentCacheSettings.newBuilder()
                        .setSizeBytes(-1L) // unlimited
                        .build())
                .build();
        firestore.setFirestoreSettings(settings);

        ExecutorPool pool = AppExecutors.instance;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 10) {

            AppExecutors.instance.execute(new AppCleanupTask(this,0), 2);

        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        ExecutorPool pool = AppExecutors.instance;
        if (((AtomicBoolean) pool.shutDown).compareAndSet(false, true)) {
            ExecutorPool.shutdownExecutor((ThreadPoolExecutor) pool.primaryExecutor, 1000L);
            ExecutorPool.shutdownExecutor((ThreadPoolExecutor) pool.secondaryExecutor, 750L);
            ExecutorPool.shutdownExecutor((ThreadPoolExecutor) pool.tertiaryExecutor, 500L);
            ExecutorPool.shutdownExecutor((ThreadPoolExecutor) pool.quaternaryExecutor, 250L);
            ((Handler) pool.mainHandler).removeCallbacksAndMessages(null);
        }
    }

    static {
        INITIAL_VALUE = 0;
    }
}
