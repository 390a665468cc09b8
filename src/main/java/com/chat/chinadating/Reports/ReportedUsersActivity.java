package com.chat.chinadating.Reports;

import app.listeners.ReportedUserHolder;
import app.listeners.ReportedUsersCallback;
import app.listeners.ReportedUsersTask;
import app.listeners.ReportedUsersClickListener;
import app.listeners.PaginationScrollListener;
import app.listeners.UiTaskRunner;
import app.listeners.ActivityColorAnimatorListener;

import app.chat.handlers.AccountBinding;

import insets.LegacyInsetsController;
import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import compat.InsetsController;

import errors.Errors;

import executors.ExecutorScheduler;

import functions.SourceSupplier;

import mainthread.MainThreadScheduler;

import observers.CallbackObserver;

import operators.Deferred;
import operators.FromCallable;
import operators.ObserveOnObserver;
import operators.ResumeOnError;
import operators.ResumeOnErrorObserver;
import operators.SubscribeOn;

import reactive.Source;
import reactive.TaskScheduler;

import rx.DisposableBag;

import workers.WorkerPools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import recycler.ViewPool;

@SuppressWarnings({"deprecation", "unchecked"})
public final class ReportedUsersActivity
        extends base.ActionHolder
        implements androidx.lifecycle.DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int  HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int  HIGHLIGHT_END_COLOR =  Color.parseColor("#00FFFFFF");
    public static final imaging.ImageRequestOptions REQUEST_OPTIONS =
            new imaging.ImageRequestOptions()
                    .diskCacheStrategy(cache.CachePolicy.DEFAULT)
                    .timeout(1500)
                    .applyDefaults();

    // Setup
    public core.ReportedCommentsBinding binding;
    public com.bumptech.glide.RequestManager glideRequests;
    public final DisposableBag disposables = new DisposableBag(0);

    public final Handler handler = new Handler(Looper.getMainLooper());

    public final ArrayList<ReportedUserHolder> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();
    public ReportAdapter adapter;

    // Atomic guards
    public final AtomicBoolean destroyed  = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean toastsAllowed = true;
    public final AtomicBoolean loading    = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

       public ReportCache loader;

    public LinearLayoutManager layoutManager;
    public LinearLayout emptyView;

    public ValueAnimator colorAnimator;

    public final ViewPool recycledViewPool = new ViewPool();
    public boolean pendingScrollToTop = true;
    public volatile long lastToastTime = 0;

    public final AccountBinding adapterListener =
            new AccountBinding(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || !listeners.AccessGuard.isAllowed(this)) {
            finish();
            return;
        }

        binding = (core.ReportedCommentsBinding) binder.BindingUtil.mapper.b(
                getLayoutInflater().inflate(2131492902, null, false));
        setContentView(binding.root);

        String uid = currentUser.getUid();
        loader = new ReportCache(this, FirebaseFirestore.getInstance(), uid);

        glideRequests = com.bumptech.glide.Glide.c(this).e(this);

        ActivityTracker.register(ReportedUsersActivity.this);

        Window window = getWindow();

        window.setStatusBarColor(colors.ColorCompat.getColor(this, android.R.color.white));

        View decorView = window.getDecorView();
        AccountBinding decorBinding = new AccountBinding(decorView);
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insetsController;
        if (sdk >= 30) {
            Api30InsetsController api30Controller =
                    new Api30InsetsController(window.getInsetsController(), decorBinding);
            insetsController = api30Controller;
            api30Controller.window = window;
        } else {
            insetsController = sdk >= 26
                    ? new Api26InsetsController(window, decorBinding)
                    : sdk >= 23
                    ? new Api23InsetsController(window, decorBinding)
                    : new LegacyInsetsController(window, decorBinding);
        }
        insetsController.setLightStatusBars(true);

        setSupportActionBar(binding.toolbar);

        bar.ViewFinder ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle(2131886824);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        binding.toolbar.setNavigationOnClickListener(new ReportedUsersClickListener(this, 0));

        layoutManager = new LinearLayoutManager(1);

        layoutManager.D = 15;

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(recycledViewPool);
        recycledViewPool.setMaxScrap(20);

        int cacheSize = 20;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            long totalMb = mi.totalMem / (1024 * 1024);

            int multiplier = totalMb > 1024 ? 4 :
                    totalMb > 512 ? 3 : 2;

            cacheSize = Math.min(20 * multiplier, 100);
        }

        binding.recyclerView.setItemViewCacheSize(cacheSize);
        binding.swipeRefresh.setOnRefreshListener(new ReportedUsersTask(this, 4));
        binding.swipeRefresh.setDistanceToTriggerSync(200);
        binding.refreshButton.setOnClickListener(new ReportedUsersClickListener(this, 1));
        binding.refreshButton.setVisibility(View.VISIBLE);
        emptyView = binding.emptyLayout.container;
        emptyView.setVisibility(View.GONE);
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.VISIBLE);

        colorAnimator =
                ValueAnimator.ofArgb(
                        HIGHLIGHT_START_COLOR,
                        HIGHLIGHT_END_COLOR
                );

        colorAnimator.setDuration(500);

        colorAnimator.addUpdateListener(
                new ActivityColorAnimatorListener(this, 3));

        adapter = new ReportAdapter(items, adapterListener);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.j(new PaginationScrollListener(this, 2));

        loadItems(false);

    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (loader != null)
            loader.cacheManager.lowMemory.set(false);
        if (glideRequests != null)
            glideRequests.t();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null
                && binding.swipeRefresh
                .c) {

            binding.swipeRefresh
                    .setRefreshing(false);
        }
        handler.removeCallbacksAndMessages(null);
        if (glideRequests != null)
            glideRequests.s();
    }

    @Override
    public final void onTrimMemory(int level) {
        super
                .onTrimMemory(level);
        if (level
                >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            int size = items
                    .size();
            items
                    .clear();
            seenIds
                    .clear();
            if (adapter
                    != null) {
                adapter.idMap
                        .clear();
                adapter.nextId
                        = 0L;
                if (size
                        > 0)
                    adapter
                            .notifyRangeRemoved
                                    (
                                            0,
                                            size
                                    );
            }
            updateEmptyState();
            pendingScrollToTop
                    = true;
            toastsAllowed
                    = true;
        }
        if (loader != null
                && level
                >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ReportedUserCacheManager cacheManager = loader.cacheManager;
            cacheManager.lowMemory.set(true);
            cacheManager.lock.lock();
            try {
                // Keep only the first 30 cached entries.
                if (cacheManager.entries.size() > 30) {
                    List<CacheEntry> overflow =
                            cacheManager.entries.subList(30, cacheManager.entries.size());
                    for (CacheEntry entry : overflow) {
                        if (entry != null)
                            cacheManager.entryIndex.remove(entry.key);
                    }
                    overflow.clear();
                    cacheManager.entryCount.set(cacheManager.entries.size());
                }
            } finally {
                cacheManager.lock.unlock();
            }
        }
    }

    @Override
    public final void onDestroy() {
        destroyed.set(
                true);
        resumed = false;
        loading
                .set(
                        false);
        ActivityTracker.unregister(
                ReportedUsersActivity.this);
        disposables
                .clear();
        handler
                .removeCallbacksAndMessages(
                        null);

        if (colorAnimator
                != null) {
            colorAnimator
                    .cancel();
            colorAnimator
                    = null;
        }

        if (binding
                != null) {
            binding.recyclerView
                    .setAdapter(
                            null);
            binding.recyclerView
                    .n();
            binding.recyclerView
                    .setLayoutManager(
                            null);
            binding
                    = null;
        }

        recycledViewPool.clear();
        emptyView
                = null;
        layoutManager
                = null;
        if (loader
                != null) {
            loader
                    .cancelAll();
            loader
                    .pageCache
                    .clear();
            loader
                    .inFlight
                    .clear();
            ReportedUserCacheManager cacheManager = loader.cacheManager;
            cacheManager.memoryCache.clear();
            Future pendingFlush = (ScheduledFuture) cacheManager.pendingFlush.getAndSet(null);
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            cacheManager.flush();
            cacheManager.flushExecutor.shutdown();
            try {
                com.bumptech.glide.d_2.C(cacheManager.pendingWrites, cacheManager.settings.writeTarget());
            } catch (Exception ignored) {
            }
            ExecutorService ioExecutor = cacheManager.ioExecutor;
            ioExecutor.shutdown();
            try {
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            storage.CacheDatabase database = cacheManager.database;
            if (database != null) {
                try {
                    database.close();
                } catch (Exception ignored) {
                }
            }
            cacheManager.stats.reset();
            loader
                    = null;
        }
        adapter
                = null;
        glideRequests
                = null;
        super
                .onDestroy();
    }

    @Override
    public final void k(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void c(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void b(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void onStart(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void onStop(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(androidx.lifecycle.LifecycleOwner owner) {
    }

    public final void loadItems(boolean isRefresh) {
        if (loading.getAndSet(true))
            return;
        if (!isAlive()) {
            loading.set(
                    false);
            return;
        }

        if (isRefresh) {
            if (binding
                    != null) {
                binding.swipeRefresh.setRefreshing
                        (
                                true
                        );
            }
            pendingScrollToTop
                    = true;
        }

        boolean hasCursor = loader.pendingRequest.get()
                != null;

        if (hasCursor) {
            ReportCache cache = loader;
            RefreshPageCall call = new RefreshPageCall(cache, isRefresh, 2);
            Source source = new FromCallable(call, 1).subscribeOn(WorkerPools.IO);
            RefreshPageFallback fallback = new RefreshPageFallback(cache, isRefresh, 2);
            TaskScheduler mainScheduler = MainThreadScheduler.get();
            ReportedUsersCallback onSuccess = new ReportedUsersCallback(
                    ReportedUsersActivity.this,
                    isRefresh,
                    0);
            ReportedUsersCallback onError = new ReportedUsersCallback(
                    ReportedUsersActivity.this,
                    isRefresh,
                    1);
            CallbackObserver observer = new CallbackObserver(1, onSuccess, onError);
            Objects.requireNonNull(observer, "observer is null");
            try {
                ObserveOnObserver observeOn = new ObserveOnObserver(observer, mainScheduler);
                Objects.requireNonNull(observeOn, "observer is null");
                try {
                    source.subscribe(new ResumeOnErrorObserver(observeOn, fallback, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    NullPointerException failure = new NullPointerException("subscribeActual failed");
                    failure.initCause(e);
                    throw failure;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw Errors.subscribeFailure(e, "subscribeActual failed", e);
            }
            disposables.add(observer);

        } else {
            loadMore();
        }
    }

    public final void loadMore() {
        ReportCache cache = loader;
        int size = items.size();
        NextPageCall call = new NextPageCall(cache, size, 1);
        SubscribeOn fromCache = new FromCallable(call, 1).subscribeOn(WorkerPools.IO);
        NextPageFallback fallback = new NextPageFallback(cache, size, 2);
        Source source = new ResumeOnError(fromCache, fallback, 0);
        // Until the cache is warmed up, subscribe on the cache's own scheduler.
        if (!cache.warmedUp.get()) {
            SourceSupplier supplier = new SourceSupplier(source, 8);
            Deferred deferred = new Deferred(supplier, 0);
            ExecutorScheduler scheduler = cache.scheduler;
            source = new SubscribeOn(deferred, scheduler, 0);
        }
        TaskScheduler mainScheduler = MainThreadScheduler.get();
        ReportedUsersTask onSuccess = new ReportedUsersTask(this, 5);
        ReportedUsersTask onError = new ReportedUsersTask(this, 6);
        CallbackObserver observer = new CallbackObserver(1, onSuccess, onError);
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new ObserveOnObserver(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Errors.subscribeFailure(e, "subscribeActual failed", e);
        }
        disposables.add(observer);
    }

    public final boolean isAlive() {
        return !destroyed.get()
                && !isFinishing();
    }

    public final void appendItems(
            List<ReportedUserHolder> newItems,
            boolean atTop,
            boolean expectTop) {
        if (!isAlive()
                || newItems.isEmpty())
            return;
        ArrayList<ReportedUserHolder> toInsert = new ArrayList<>(
                newItems.size());
        for (ReportedUserHolder item : newItems) {
            if (seenIds.add(item.userId))
                toInsert.add(item);
        }
        if (toInsert.isEmpty())
            return;
        time.CursorTime newest = toInsert.get(0).state;
        if (newest != null) {
            // Keep the newest timestamp seen as the paging cursor.
            AtomicReference<time.CursorTime> cursor = loader.pendingRequest;
            while (true) {
                time.CursorTime current = cursor.get();
                if (current != null && newest.compareTo(current) <= 0)
                    break;
                if (cursor.compareAndSet(current, newest))
                    break;
            }
        }
        int insertPosition = atTop ? 0 : items.size();
        if (atTop)
            items.addAll(0, toInsert);
        else
            items.addAll(toInsert);
        if (adapter
                != null)
            adapter.notifyRangeInserted(
                    insertPosition,
                    toInsert
                            .size());
        if (expectTop
                && layoutManager
                != null
                && isAlive())
            layoutManager.b1(
                    0,
                    0);
    }

    public final void finishRefresh() {
        updateEmptyState();
        if (binding
                != null
                && isAlive()) {
            boolean wasRefreshing = binding.swipeRefresh.c;
            binding.swipeRefresh.setRefreshing(
                    false);
            if (wasRefreshing
                    && binding
                    != null
                    && isAlive()
                    && colorAnimator
                    != null) {
                try {
                    layoutManager.b1(0, 0);
                    if (
                            colorAnimator.isRunning())
                        colorAnimator
                                .cancel();
                    colorAnimator
                            .start();
                } catch (Exception ignored)
                {
                }
            }
        }
        loading
                .set(
                        false);
    }

    public final void endLoadingState() {
        refreshing
                .set(
                        false);
        if (binding
                != null
                && isAlive()) {
            binding.swipeRefresh.setRefreshing
                    (
                            false);
            binding.refreshButton
                    .setEnabled
                            (
                                    true);
        }
    }

    public final void showThrottledToast(String message) {
        if (!(resumed
                || toastsAllowed)
                || !isAlive()
                || !isAlive()
                || message
                == null)
            return;
        long now = SystemClock.elapsedRealtime();
        if (now
                - lastToastTime
                < 350)
            return;
        lastToastTime = now;
        String text = message.toString();
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        else
            handler.post(new UiTaskRunner(
                    3, this, text));
    }

    public final void updateEmptyState() {
        if (binding == null || !isAlive()) return;
        boolean isEmpty = items.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
