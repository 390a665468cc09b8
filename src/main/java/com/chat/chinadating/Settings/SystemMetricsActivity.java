/*
 * Samples the app's memory, stored data size and CPU share while the screen is resumed and shows
 * them as texts, two progress bars and an update time, and can empty the cache folder. onResume
 * raises the flags and starts the refreshRunnable chain, onPause removes the queued tick, and
 * onStop removes a queued render. renderRunnable turns the sampler's currentSnapshot into a
 * MetricsSample in pendingSnapshot and then runs MetricsUpdateTask 1. onDestroy stops the
 * executor, closes statFile and drops binding, which applySample and applyTimestamp check for
 * null.
 */
package com.chat.chinadating.Settings;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.chat.chinadating.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.MemoryStats;
import app.chat.handlers.MetricsClickListener;
import app.chat.handlers.MetricsSample;
import app.chat.handlers.MetricsSnapshot;
import app.chat.handlers.MetricsUpdateTask;
import app.chat.handlers.DispatchRunnable;
import app.chat.handlers.NamedThreadFactory;

/**
 * The app's resource use (ApplicationSettingsActivity's second card): the app's memory, its stored data and its CPU
 * share, read every 2.5 s while the screen is shown (app.listeners.TaskRunnable 5 samples on the executor, renderRunnable
 * turns the reading into MetricsUpdateTask 1's texts), and clearing the cached data (MetricsClickListener 0 ->
 * MetricsClickListener2 -> MetricsUpdateTask 2 -> runCleanup(cacheDir)). Written from those callers and
 * DeferredActionRunnable 0; the layout is a stand-in (the original was missing). The flags: isAlive until destroyed,
 * active while resumed, monitoring/running while the sampling runs (paused/stopped in onPause/onStop).
 */
public final class SystemMetricsActivity extends AppCompatActivity {
    /**
     * The label prefixes in index order memory, storage, CPU; primaryLabel, secondaryLabel and
     * percentLabel start from them.
     */
    public static final String[] LABELS = {"Memory: ", "Storage: ", "CPU: "};
    public static final String[] units = {"B", "KB", "MB", "GB"};
    public static final ThreadLocal builderCache = new ThreadLocal();

    /**
     * Views looked up once under the root, so a render does not search the tree on each tick;
     * onDestroy drops the activity's reference to it.
     */
    public static final class MetricsBinding {
        public final View root;
        public final View primaryText;
        public final View secondaryText;
        public final View percentText;
        public final ProgressBar memoryBar;
        public final ProgressBar cpuBar;
        public final TextView timeText;

        /**
         * Each field is null if its id is not found under root.
         */
        public MetricsBinding(View root) {
            this.root = root;
            this.primaryText = root.findViewById(R.id.metrics_primary);
            this.secondaryText = root.findViewById(R.id.metrics_secondary);
            this.percentText = root.findViewById(R.id.metrics_percent);
            this.memoryBar = root.findViewById(R.id.metrics_memory_bar);
            this.cpuBar = root.findViewById(R.id.metrics_cpu_bar);
            this.timeText = root.findViewById(R.id.metrics_time);
        }
    }

    public MetricsBinding binding;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final AtomicBoolean isAlive = new AtomicBoolean(true);
    public final AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicBoolean monitoring = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);
    public volatile boolean paused;
    public volatile boolean stopped;
    public final AtomicLong startTime = new AtomicLong();
    public final AtomicLong endTime = new AtomicLong();
    /**
     * pendingSnapshot holds what renderRunnable built for display, while currentSnapshot holds the
     * sampler's raw reading that renderRunnable reads.
     */
    public final AtomicReference pendingSnapshot = new AtomicReference();
    public final AtomicReference currentSnapshot = new AtomicReference();
    public final MetricsSnapshot[] snapshots = {new MetricsSnapshot(), new MetricsSnapshot()};
    public String primaryLabel = LABELS[0];
    public String secondaryLabel = LABELS[1];
    public String percentLabel = LABELS[2];
    public Object cleanupTarget;
    // Sampler state (TaskRunnable 5)
    public final AtomicLong lastMemorySample = new AtomicLong();
    public final MemoryStats memoryStats = new MemoryStats();
    public ActivityManager activityManager;
    public final Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
    public final ActivityManager.MemoryInfo systemMemoryInfo = new ActivityManager.MemoryInfo();
    public RandomAccessFile statFile;
    public final byte[] statBuffer = new byte[512];
    public volatile boolean resetCpu;
    public long lastUserTime;
    public long lastSystemTime;
    public long lastCpuSample;
    public File dataDir;
    public final AtomicLong lastStorageCheck = new AtomicLong();
    public int storagePathHash;
    /**
     * A value of -1 means no storage size is cached; refreshTask puts it back to -1 and
     * lastStorageCheck to 0 together.
     */
    public long cachedStorageSize = -1L;
    public final AtomicLong storageSize = new AtomicLong();

    // The sampling tick (app.chat.handlers.DispatchRunnable 0): again in 2.5 s, and a reading now on the executor
    // (TaskRunnable 5); the one worker thread is NamedThreadFactory's "MetricsWorker" (kind 1)
    public final Runnable refreshRunnable = new DispatchRunnable(this, 0);

    // After a cleanup: the next readings start afresh
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            resetCpu = true;
            lastStorageCheck.set(0L);
            cachedStorageSize = -1L;
            // Removing the queued tick before running one now keeps a single chain; otherwise two
            // chains, each reposting itself, would sample twice per 2.5 s.
            handler.removeCallbacks(refreshRunnable);
            refreshRunnable.run();
        }
    };

    // The sampler's last reading, shown on the main thread
    public final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            MetricsSnapshot reading = (MetricsSnapshot) currentSnapshot.get();
            // With no reading yet, or one without memory figures, nothing is rendered and the
            // previous texts stay.
            if (reading == null || reading.memory == null) return;
            MemoryStats memory = reading.memory;
            MetricsSample sample = new MetricsSample();
            sample.primaryValue = memory.appMemoryMb;
            sample.primaryPercent = memory.appPercent;
            // The unsigned shift by 20 divides by 1,048,576 rounding down: 5,767,168 bytes gives 5
            // whole MB, while the float on the next line keeps 5.5.
            long storageMb = reading.storageBytes >>> 20;
            sample.secondaryAmount = storageMb;
            sample.secondaryValue = reading.storageBytes / 1048576.0f;
            // Storage as a share of total memory in MB, capped at 100 and 0 when the total is zero
            // or unknown: 512 MB stored with 4096 MB total gives 12.5.
            sample.secondaryPercent = memory.totalMemoryMb > 0 ? Math.min(100.0f * storageMb / memory.totalMemoryMb, 100.0f) : 0.0f;
            MetricsSnapshot shown = new MetricsSnapshot();
            shown.sample = sample;
            shown.percent = reading.cpuPercent;
            shown.timestamp = System.currentTimeMillis();
            // Published first, so MetricsUpdateTask 1, run right after on this main thread, finds
            // this reading.
            pendingSnapshot.set(shown);
            new MetricsUpdateTask(SystemMetricsActivity.this, 1).run();
        }
    };

    /**
     * Locale.US keeps the decimal point a dot in any device locale: 3.14159 becomes "3.1".
     */
    public static String formatValue(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    // The decimal number in buffer[start, end) (a field of /proc/<pid>/stat)
    public static long parseLong(byte[] buffer, int start, int end) {
        // Empty ranges give 0.
        long value = 0L;
        for (int i = start; i < end; i++) {
            int digit = buffer[i] - '0';
            // Parsing stops at the first non-digit, so a space ends the field: bytes "123 45" with
            // start 0 and end 6 give 123, and a leading '-' gives 0.
            if (digit < 0 || digit > 9) break;
            value = value * 10L + digit;
        }
        return value;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_metrics);
        binding = new MetricsBinding(findViewById(R.id.metrics_root));
        Toolbar toolbar = findViewById(R.id.metrics_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Kind 1 handles the toolbar's back arrow and kind 0 the clean button.
        toolbar.setNavigationOnClickListener(new MetricsClickListener(this, 1));
        findViewById(R.id.metrics_clean).setOnClickListener(new MetricsClickListener(this, 0));
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        dataDir = new File(getApplicationInfo().dataDir);
        // runCleanup receives this cache folder through cleanupTarget.
        cleanupTarget = getCacheDir();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setForeground(true);
        paused = false;
        stopped = false;
        active.set(true);
        monitoring.set(true);
        running.set(true);
        // Dropping a still-queued tick before starting one keeps a repeated resume from running
        // two chains.
        handler.removeCallbacks(refreshRunnable);
        refreshRunnable.run();
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
        paused = true;
        active.set(false);
        monitoring.set(false);
        // Only the tick is removed here; a render already posted can still run until onStop
        // removes it.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public final void onStop() {
        super.onStop();
        stopped = true;
        running.set(false);
        handler.removeCallbacks(renderRunnable);
    }

    @Override
    public final void onDestroy() {
        isAlive.set(false);
        // Callbacks go first so no tick submits work to the executor after shutdownNow, which
        // would be rejected; shutdownNow also interrupts a reading in progress.
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        // Close failures are ignored, since nothing reads the file after this.
        if (statFile != null) {
            try {
                statFile.close();
            } catch (Exception ignored) {
            }
        }
        // Late posts that reach applySample or applyTimestamp then return early.
        binding = null;
        super.onDestroy();
    }

    // Deletes the cached files under target (a folder); whether anything was deleted
    public final boolean runCleanup(Object target) {
        // startTime and endTime bracket the deletion, so their difference is the cleanup's
        // duration in ms.
        startTime.set(System.currentTimeMillis());
        // target must be a File or null; null gives false.
        boolean deleted = deleteContents((File) target);
        endTime.set(System.currentTimeMillis());
        return deleted;
    }

    public static boolean deleteContents(File dir) {
        // listFiles returns null for a non-folder or unreadable path, which counts as nothing
        // deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return false;
        boolean deleted = false;
        for (File child : children) {
            // A sub-folder is emptied first because File.delete fails on a non-empty folder; the
            // folder passed in is itself kept.
            if (child.isDirectory()) deleted |= deleteContents(child);
            // Once any delete succeeds, |= keeps the result true.
            deleted |= child.delete();
        }
        return deleted;
    }

    // The bars follow the reading: the app's memory share and the CPU share
    public final void applySample(MetricsSample sample, float percent) {
        MetricsBinding b = binding;
        if (b == null) return;
        // Math.round takes 42.5 percent to 43.
        b.memoryBar.setProgress(Math.round(sample.primaryPercent));
        b.cpuBar.setProgress(Math.round(percent));
    }

    public final void applyTimestamp(long timestamp) {
        MetricsBinding b = binding;
        if (b == null) return;
        // The time uses the device locale's default time style inside the metrics_updated text.
        b.timeText.setText(getString(R.string.metrics_updated, DateFormat.getTimeInstance().format(new Date(timestamp))));
    }
}
