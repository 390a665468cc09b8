package app.listeners;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Trace;
import android.util.Log;
import android.widget.LinearLayout;

import actions.ActionCallback;
/* Library code (activity, grpc): imports, out of the build, see README.
import activityhost.ActivityDelegate;
import activityhost.DeferredRunner;
import activityhost.HostActivity;
import app.balancer.Channel;
import app.balancer.DispatchQueue;
import app.balancer.HandleDeepLink;
import app.balancer.PendingWork;
import app.balancer.Subscription;
*/

import app.chat.PostImageLoader;
import app.chat.DiskCache;
import app.chat.handlers.DispatchRunnable;
import app.chat.handlers.MemoryStats;
import app.chat.handlers.MetricsSnapshot;
import app.chat.handlers.StoragePaths;
import app.matches.tasks.RequestHolder;
/* Library code (core ActivityRecreator, emoji2, firebase-messaging, crashlytics, grpc): imports, out of the build, see README.
import app.notify.FontResultRunnable;
import app.notify.RecreateHelper;
import app.notify.RecreationWatcher;
import app.typeface.TypefaceCompat;
import emojidata.EmojiMetadata;
import emojiload.FontMetadataLoader;
import emojiparse.MetadataParser;
import executors.JobExecutor;
import fontfetch.FontResult;
import jobs.BackgroundJob;
import jobstate.JobState;
import keystore.KeyValueMap;
import keystore.MetadataStore;
import loadcallbacks.EmojiLoadCallback;
import messaging.TaskSource;
import popup.MessagePopup;
import prefqueue.ActivityBinding;
import results.ResultDispatcher;
*/
import ui.listeners.AppExecutors;
/* Library code (crashlytics): import, out of the build, see README.
import usermeta.ToggleState;
*/

import com.chat.chinadating.Delete.BulkDeleteActivity;
import com.chat.chinadating.Reports.ReportedPostsLoader;
import com.chat.chinadating.Reports.ReportCache;
import com.chat.chinadating.Reports.ReportPagingCache;
import com.chat.chinadating.Reports.SupportCache;
import com.chat.chinadating.Settings.SystemMetricsActivity;
import com.chat.chinadating.Visitors.VisitorsRepository;
import com.chat.chinadating.java.RelativeTime;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
/* Library code (firestore): import, out of the build, see README.
import com.google.firebase.firestore.core.TransactionRunner;
*/

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

// Runs one of several deferred tasks, chosen by type, against the target object.
public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;

    /**
     * type selects the branch in run(), and target must be of the class that branch casts to. Any
     * type without its own case falls to default and is cast to BulkDeleteActivity.
     */
    public TaskRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    /* Library code (crashlytics UserMetadata key flush, emoji2 FontRequestEmojiCompatConfig loader): out of the build, see README.
    private final void flushKeys() {
        ToggleState toggleState = (ToggleState) this.target;
        AtomicReference pendingWrite = (AtomicReference) toggleState.pendingWrite;
        Map map = null;
        pendingWrite.set(null);
        synchronized (toggleState) {
            AtomicMarkableReference keysRef = (AtomicMarkableReference) toggleState.keysRef;
            if (keysRef.isMarked()) {
                map = ((KeyValueMap) keysRef.getReference()).asMap();
                keysRef.set((KeyValueMap) keysRef.getReference(), false);
            }
        }
        if (map != null) {
            MessagePopup messagePopup = (MessagePopup) toggleState.store;
            ((MetadataStore) messagePopup.context).writeKeys((String) messagePopup.text, map, toggleState.internal);
        }
    }

    private final void loadEmojiFont() {
        FontMetadataLoader loader = (FontMetadataLoader) this.target;
        synchronized (loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontResult fontResult = loader.fetchFont();
            int resultCode = fontResult.resultCode;
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            EmojiMetadata emojiMetadata;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontResult[] fonts = {fontResult};
                Typeface typeface = TypefaceCompat.impl.createFromFonts(context, fonts, 0);
                MappedByteBuffer buffer = com.bumptech.glide.c_2.v(loader.context, fontResult.fileUri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    emojiMetadata = new EmojiMetadata(typeface, MetadataParser.parse(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            synchronized (loader.lock) {
                EmojiLoadCallback emojiLoadCallback = loader.callback;
                if (emojiLoadCallback != null) {
                    emojiLoadCallback.onLoaded(emojiMetadata);
                }
            }
            loader.cleanup();
        } catch (Throwable th) {
            synchronized (loader.lock) {
                EmojiLoadCallback emojiLoadCallback2 = loader.callback;
                if (emojiLoadCallback2 != null) {
                    emojiLoadCallback2.onFailed(th);
                }
            }
            loader.cleanup();
        }
    }

    */
    @Override
    public final void run() {
        // A target of the wrong class for its type throws ClassCastException here.
        switch (this.type) {
            case 0:
                ((ReportPagingCache) this.target).savePendingCursors();
                return;
            case 1:
                ((ReportedPostsLoader) this.target).flushCursors();
                return;
            case 2:
                ((ReportCache) this.target).flushCursors();
                return;
            case 3:
                ((SupportCache) this.target).flushCursors();
                return;
            /* Library code (unknown library, ThreadLocal cleanup; nothing of the app creates it): out of the build, see README.
            case 4:
                ((ThreadLocal) this.target).remove();
                return;
            */
            case 5: {
                // The target is a DispatchRunnable that wraps the activity. Nothing is sampled
                // once the activity is finishing, stopped or no longer running.
                SystemMetricsActivity systemMetricsActivity = (SystemMetricsActivity) ((DispatchRunnable) this.target).target;
                if (!systemMetricsActivity.isFinishing() && !systemMetricsActivity.stopped && systemMetricsActivity.running.get()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    AtomicLong atomicLong = systemMetricsActivity.lastMemorySample;
                    long lastSample = atomicLong.get();
                    MemoryStats memoryStats = systemMetricsActivity.memoryStats;
                    // Memory is sampled at most once every 600 ms. compareAndSet lets only one
                    // overlapping run claim the slot; the others keep the previous memoryStats
                    // values.
                    if (currentTimeMillis - lastSample >= 600 && atomicLong.compareAndSet(lastSample, currentTimeMillis)) {
                        try {
                            if (systemMetricsActivity.activityManager != null) {
                                Debug.MemoryInfo memoryInfo = systemMetricsActivity.debugMemoryInfo;
                                Debug.getMemoryInfo(memoryInfo);
                                ActivityManager activityManager = systemMetricsActivity.activityManager;
                                ActivityManager.MemoryInfo memoryInfo2 = systemMetricsActivity.systemMemoryInfo;
                                activityManager.getMemoryInfo(memoryInfo2);
                                Runtime runtime = Runtime.getRuntime();
                                runtime.totalMemory();
                                runtime.freeMemory();
                                long totalPss = memoryInfo.getTotalPss();
                                long totalMem = memoryInfo2.totalMem;
                                // An unsigned shift by 20 turns bytes into MiB. For example,
                                // 4294967296 bytes becomes 4096.
                                float totalMb = totalMem >>> 20;
                                float usedMb = (totalMem - memoryInfo2.availMem) >>> 20;
                                // Total PSS is reported in kB, so shifting by 10 gives MiB. For
                                // example, 204800 kB becomes 200.
                                int appMb = (int) (totalPss >>> 10);
                                memoryStats.appMemoryMb = appMb;
                                memoryStats.usedMemoryMb = (long) usedMb;
                                memoryStats.totalMemoryMb = (long) totalMb;
                                // Both percentages are capped at 100.
                                memoryStats.appPercent = Math.min((appMb / totalMb) * 100.0f, 100.0f);
                                memoryStats.usedPercent = Math.min((usedMb / totalMb) * 100.0f, 100.0f);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // The value stays 0 on the baseline run and on any read or parse failure.
                    float cpuUsage = 0.0f;
                    try {
                        long now = System.currentTimeMillis();
                        if (systemMetricsActivity.statFile == null) {
                            // The stat file is opened once, kept open and rewound on later runs.
                            // It is only reopened after an IOException has nulled it.
                            systemMetricsActivity.statFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
                        }
                        systemMetricsActivity.statFile.seek(0L);
                        int read = systemMetricsActivity.statFile.read(systemMetricsActivity.statBuffer);
                        if (read > 0) {
                            // zero-based fields 13 and 14 of the stat line hold user and system CPU time
                            int start = 0;
                            long systemTime = 0, userTime = 0;
                            // Fields are split on byte 32 (space), and the loop stops after field
                            // 14.
                            for (int field = 0; start < read && field <= 14; field++) {
                                while (start < read && systemMetricsActivity.statBuffer[start] == 32) start++;
                                int end = start;
                                while (end < read && systemMetricsActivity.statBuffer[end] != 32) end++;
                                if (field == 13) userTime = SystemMetricsActivity.parseLong(systemMetricsActivity.statBuffer, start, end);
                                else if (field == 14) systemTime = SystemMetricsActivity.parseLong(systemMetricsActivity.statBuffer, start, end);
                                start = end;
                            }
                            // resetCpu zeroes the previous times, so this run only records a new
                            // baseline.
                            if (systemMetricsActivity.resetCpu) {
                                systemMetricsActivity.lastUserTime = 0L;
                                systemMetricsActivity.lastSystemTime = 0L;
                                systemMetricsActivity.resetCpu = false;
                            }
                            // Zero previous times mean there is no baseline yet. This run stores
                            // one and reports 0.
                            if (systemMetricsActivity.lastUserTime == 0 && systemMetricsActivity.lastSystemTime == 0) {
                                systemMetricsActivity.lastUserTime = userTime;
                                systemMetricsActivity.lastSystemTime = systemTime;
                                systemMetricsActivity.lastCpuSample = now;
                            } else {
                                // Elapsed seconds are floored at 0.1 so that back-to-back runs
                                // cannot divide by zero. The formula treats 100 ticks as one
                                // CPU-second. For example, 50 ticks over 1 s gives 50 / (1 × 100)
                                // × 100 = 50%.
                                float max = Math.max((now - systemMetricsActivity.lastCpuSample) / 1000.0f, 0.1f);
                                long userDelta = userTime - systemMetricsActivity.lastUserTime;
                                float usage = (systemTime - systemMetricsActivity.lastSystemTime + userDelta) / (max * 100.0f) * 100.0f;
                                systemMetricsActivity.lastUserTime = userTime;
                                systemMetricsActivity.lastSystemTime = systemTime;
                                systemMetricsActivity.lastCpuSample = now;
                                cpuUsage = Math.min(usage, 100.0f);
                            }
                        }
                    } catch (IOException ignored) {
                        // The file is closed and nulled so the next run reopens it instead of
                        // reusing a broken handle.
                        if (systemMetricsActivity.statFile != null) {
                            try {
                                systemMetricsActivity.statFile.close();
                            } catch (Exception closeIgnored) {
                            }
                            systemMetricsActivity.statFile = null;
                        }
                    } catch (Exception ignored) {
                    }

                    File dataDir = systemMetricsActivity.dataDir;
                    long checkTime = System.currentTimeMillis();
                    long lastCheck = systemMetricsActivity.lastStorageCheck.get();
                    long elapsed = checkTime - lastCheck;
                    // The storage walk is attempted at most once per 15 s, and compareAndSet lets
                    // a single run claim it. A null dataDir still advances lastStorageCheck.
                    if (elapsed > 15000 && systemMetricsActivity.lastStorageCheck.compareAndSet(lastCheck, checkTime) && dataDir != null) {
                        int pathHash = dataDir.getAbsolutePath().hashCode();
                        // The walk runs again only if the path changed, no size has been computed
                        // yet (-1), or at least 30 s passed since the last check. Otherwise the
                        // cached size stays in use.
                        if (systemMetricsActivity.storagePathHash != pathHash || systemMetricsActivity.cachedStorageSize == -1L || elapsed >= 30000) {
                            long total = 0L;
                            if (dataDir.exists()) {
                                // This is an iterative depth-first walk with two parallel stacks.
                                // Every push and pop on dirs must be matched on countAllFlags, or
                                // the flags drift onto the wrong directories.
                                ArrayDeque<File> dirs = new ArrayDeque<>(64);
                                ArrayDeque<Boolean> countAllFlags = new ArrayDeque<>(64);
                                dirs.push(dataDir);
                                countAllFlags.push(Boolean.FALSE);
                                while (!dirs.isEmpty()) {
                                    File dir = dirs.pop();
                                    boolean countAll = countAllFlags.pop();
                                    File[] files;
                                    try {
                                        files = dir.listFiles();
                                        // Unreadable directories are skipped.
                                        if (files == null) {
                                            continue;
                                        }
                                    } catch (Exception ignored) {
                                        continue;
                                    }
                                    for (File child : files) {
                                        if (child == null) {
                                            continue;
                                        }
                                        String name = child.getName();
                                        // Dot-named files and directories are skipped entirely.
                                        if (name.startsWith(".")) {
                                            continue;
                                        }
                                        if (child.isFile()) {
                                            // outside the tracked folders only image and data files are counted
                                            if (!countAll && !(name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".png")
                                                    || name.endsWith(".xml") || name.endsWith(".json") || name.endsWith(".webp"))) {
                                                continue;
                                            }
                                            total = child.length() + total;
                                        } else if (child.isDirectory()) {
                                            String absolutePath = child.getAbsolutePath();
                                            // Any directory whose path contains code_cache is
                                            // never descended into.
                                            if (!absolutePath.contains("code_cache")) {
                                                dirs.push(child);
                                                boolean childCountAll = countAll;
                                                // A directory that counts everything passes that on
                                                // to all of its descendants. Otherwise a child
                                                // counts everything if its path contains one of the
                                                // first four trackedDirs entries, so the array needs
                                                // at least four.
                                                if (!childCountAll) {
                                                    String[] trackedDirs = StoragePaths.trackedDirs;
                                                    for (int k = 0; k < 4; k++) {
                                                        if (absolutePath.contains(trackedDirs[k])) {
                                                            childCountAll = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                                countAllFlags.push(childCountAll);
                                            }
                                        }
                                    }
                                }
                            }
                            // If dataDir does not exist, the recorded size is 0.
                            systemMetricsActivity.cachedStorageSize = total;
                            systemMetricsActivity.storagePathHash = pathHash;
                            systemMetricsActivity.storageSize.set(systemMetricsActivity.cachedStorageSize);
                        }
                    }
                    long storageBytes = systemMetricsActivity.storageSize.get();
                    // These flags are checked again because they may have changed while sampling.
                    if (!systemMetricsActivity.stopped && systemMetricsActivity.running.get()) {
                        MetricsSnapshot current = (MetricsSnapshot) systemMetricsActivity.currentSnapshot.get();
                        // The next values are written into whichever of the two snapshots is not
                        // currently published, and then that snapshot is swapped in.
                        MetricsSnapshot next = systemMetricsActivity.snapshots[0] == current ? systemMetricsActivity.snapshots[1] : systemMetricsActivity.snapshots[0];
                        // Both snapshots refer to the activity's single MemoryStats object.
                        next.memory = memoryStats;
                        next.cpuPercent = cpuUsage;
                        next.storageBytes = storageBytes;
                        systemMetricsActivity.currentSnapshot.set(next);
                        if (current != null) {
                            // The pending render is removed before reposting, so at most one
                            // render is queued. On the first run there is nothing to remove.
                            systemMetricsActivity.handler.removeCallbacks(systemMetricsActivity.renderRunnable);
                        }
                        systemMetricsActivity.handler.postDelayed(systemMetricsActivity.renderRunnable, 16L);
                    }
                }
                return;
            }
            case 6:
                ((RequestHolder) this.target).clearPending();
                return;
            /* Library code (core, ActivityRecreator): out of the build, see README.
            case 7: {
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 28) {
                        activity.recreate();
                        return;
                    }
                    boolean legacy = sdk == 26 || sdk == 27;
                    Method method = RecreateHelper.relaunchMethod;
                    if ((!legacy || method != null) && (RecreateHelper.stopActivityMethod != null || RecreateHelper.stopMethod != null)) {
                        try {
                            Object token = RecreateHelper.tokenField.get(activity);
                            if (token != null) {
                                Object mainThread = RecreateHelper.mainThreadField.get(activity);
                                if (mainThread != null) {
                                    Application application = activity.getApplication();
                                    RecreationWatcher watcher = new RecreationWatcher(activity);
                                    application.registerActivityLifecycleCallbacks(watcher);
                                    Handler handler = RecreateHelper.mainHandler;
                                    handler.post(new FontResultRunnable(0, watcher, token));
                                    try {
                                        if (sdk == 26 || sdk == 27) {
                                            Integer num = 0;
                                            method.invoke(mainThread, token, null, null, num, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        handler.post(new FontResultRunnable(1, application, watcher, false));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    activity.recreate();
                    return;
                }
                return;
            }
            */
            case 8:
                ((VisitorsRepository) this.target).persistCursors();
                return;
            case 9:
                ((LinearLayout) this.target).setLayerType(0, null);
                return;
            case 10:
                RelativeTime.refresh((RelativeTime) this.target);
                return;
            /* Library code (firebase-messaging 11-13, lifecycle-process 14, activity 15-17, grpc 18-20, material 21, firestore 22-23, firebase-storage 24, crashlytics 25, emoji2 26): out of the build, see README.
            case 11:
                ActivityBinding activityBinding = (ActivityBinding) this.target;
                synchronized ((ArrayDeque) activityBinding.items) {
                    SharedPreferences.Editor edit = ((SharedPreferences) activityBinding.prefs).edit();
                    StringBuilder sb = new StringBuilder();
                    for (String item : (ArrayDeque<String>) activityBinding.items) {
                        sb.append(item);
                        sb.append((String) activityBinding.separator);
                    }
                    edit.putString((String) activityBinding.key, sb.toString()).commit();
                }
                return;
            case 12:
                TaskSource taskSource = (TaskSource) this.target;
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + taskSource.intent.getAction() + " finishing.");
                taskSource.completion.trySetResult(null);
                return;
            case 13:
                BackgroundJob backgroundJob = (BackgroundJob) this.target;
                PageCursor pageCursor = new PageCursor(backgroundJob, 25);
                ((JobExecutor) backgroundJob.executor).execute(pageCursor);
                return;
            case 14:
                androidx.lifecycle.J_2 lifecycleOwner = (androidx.lifecycle.J_2) this.target;
                if (lifecycleOwner.b == 0) {
                    lifecycleOwner.c = true;
                    lifecycleOwner.j.e(androidx.lifecycle.n_2.ON_PAUSE);
                }
                if (lifecycleOwner.a == 0 && lifecycleOwner.c) {
                    lifecycleOwner.j.e(androidx.lifecycle.n_2.ON_STOP);
                    lifecycleOwner.d = true;
                    return;
                }
                return;
            case 15:
                ((HostActivity) this.target).invalidateOptionsMenu();
                return;
            case 16:
                DeferredRunner deferredRunner = (DeferredRunner) this.target;
                Runnable runnable = deferredRunner.pending;
                if (runnable != null) {
                    runnable.run();
                    deferredRunner.pending = null;
                    return;
                }
                return;
            case 17:
                ActivityDelegate.execute((ActivityDelegate) this.target);
                return;
            case 18:
                DispatchQueue dispatchQueue = (DispatchQueue) this.target;
                ResultDispatcher resultDispatcher = dispatchQueue.dispatcher;
                if (resultDispatcher != null) {
                    JobState jobState = (JobState) resultDispatcher.state;
                    if (!jobState.finished && !jobState.cancelled) {
                        resultDispatcher.dispatch();
                    }
                }
                dispatchQueue.pending = null;
                return;
            case 19:
                ((PendingWork) this.target).flush();
                return;
            case 20:
                Channel channel = ((Subscription) this.target).channel;
                HandleDeepLink handleDeepLink = channel.deepLink;
                DispatchRunnable dispatchRunnable = new DispatchRunnable(channel, 27);
                ((DispatchQueue) handleDeepLink).enqueue(dispatchRunnable);
                return;
            case 21:
                ((com.google.android.material.timepicker.e_2) this.target).m();
                return;
            case 22:
                ((ListenerRegistration) this.target).remove();
                return;
            case 23:
                TransactionRunner.b((TransactionRunner) this.target);
                return;
            case 24:
                com.google.firebase.storage.l_2 storageTask = (com.google.firebase.storage.l_2) this.target;
                try {
                    storageTask.f();
                    return;
                } finally {
                    storageTask.b();
                }
            case 25:
                flushKeys();
                return;
            case 26:
                loadEmojiFont();
                return;
            */
            case 27:
                DiskCache mappedKeyValueCache = (DiskCache) this.target;
                // Compaction works on whatever buffer bufferHolder holds at this moment.
                mappedKeyValueCache.compact((ByteBuffer) mappedKeyValueCache.bufferHolder.get());
                return;
            case 28:
                PostImageLoader chatsPager = (PostImageLoader) this.target;
                // exhausted serves as a busy flag that only one run at a time can claim. Every
                // exit path below sets it back to false.
                if (!chatsPager.exhausted.getAndSet(true)) {
                    if (chatsPager.loading.get() || chatsPager.closed.get()) {
                        chatsPager.exhausted.set(false);
                        return;
                    }
                    Query ref = chatsPager.getReference();
                    if (ref == null) {
                        chatsPager.exhausted.set(false);
                        return;
                    }
                    try {
                        // Tasks.await blocks and throws if called on the main thread. This fetches
                        // the 20 newest documents by user_datesent. Any Exception in the fetch or
                        // merge is swallowed.
                        List<DocumentSnapshot> documents = Tasks.await(ref.orderBy("user_datesent", Query.Direction.DESCENDING).limit((long) 20).get()).getDocuments();
                        if (!documents.isEmpty()) {
                            // The list comes from the cache pool and is always handed back in the
                            // finally block.
                            ArrayList chats = chatsPager.cache.obtainList();
                            try {
                                PostImageLoader.appendChats(chats, documents);
                                List list = (List) chatsPager.cache.cachedChats.get();
                                if (list == null) {
                                    // A missing cached list is merged as an empty one.
                                    list = Collections.emptyList();
                                }
                                ArrayList mergedChats = PostImageLoader.mergeChats(chats, list);
                                chatsPager.cache.saveChats(mergedChats);
                                // The merged list is posted only if cacheRef is set and still
                                // holds a dispatcher.
                                CallbackDispatcher cachedPost = chatsPager.cacheRef != null ? (CallbackDispatcher) chatsPager.cacheRef.get() : null;
                                if (cachedPost != null) {
                                    AppExecutors.instance.post(new ActionCallback(19, cachedPost, mergedChats));
                                }
                            } finally {
                                chatsPager.cache.recycleList(chats);
                            }
                        }
                    } catch (Exception ignored) {
                    } catch (Throwable th) {
                        // An Error clears the flag before rethrowing, so later runs are not
                        // blocked.
                        chatsPager.exhausted.set(false);
                        throw th;
                    }
                    chatsPager.exhausted.set(false);
                    return;
                }
                return;
            default:
                BulkDeleteActivity bulkDeleteActivity = (BulkDeleteActivity) this.target;
                // checkCompletion is skipped once the activity is destroyed.
                if (!bulkDeleteActivity.destroyed) {
                    bulkDeleteActivity.checkCompletion();
                    return;
                }
                return;
        }
    }

}
