package com.chat.chinadating.Reports;

import app.listeners.AccessGuard;
import app.listeners.SupportActionCallback;
import app.listeners.SupportClickListener;
import app.listeners.SupportLoadCallback;
import app.listeners.SupportRequestHolder;
import app.listeners.UiTaskRunner;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;

import keyboard.KeyboardController;

import insets.Api20InsetsController;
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
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import insetsbase.InsetsController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import recycling.ViewPool;

public final class SupportActivity extends base.ActionHolder implements DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#107BC863");
    public static final int CLEAR_COLOR = Color.parseColor("#00FFFFFF");

    public ValueAnimator highlightAnimator;
    public databinding.ReportedPostsBinding binding;
    public final disposal.DisposableBag disposables = new disposal.DisposableBag(0);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<SupportRequestHolder> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean canShowToast = true;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loadingMore = new AtomicBoolean(false);
    public final ViewPool recycledPool = new ViewPool();
    public boolean firstLoad = true;
    public ReportAdapter adapter;
    public SupportCache repository;
    public volatile long lastToastTime = 0L;
    public LinearLayoutManager layoutManager;

    public final clicks.CommentsActivityHolder itemListener = new clicks.CommentsActivityHolder((Object) this, 2);

    @Override
    public final void b(LifecycleOwner owner) {}

    @Override
    public final void c(LifecycleOwner owner) {}

    @Override
    public final void k(LifecycleOwner owner) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null || !AccessGuard.canOpen(this)) {
            finish();
            return;
        }

        View view = getLayoutInflater().inflate(2131492907, null, false);
        int missingId = 0;
        FloatingActionButton fab = (FloatingActionButton) viewutil.ViewFinder.findChildView(view, 2131296643);
        RecyclerView recyclerView = null;
        SwipeRefreshLayout swipeRefresh = null;
        MaterialToolbar toolbar = null;
        if (fab == null) {
            missingId = 2131296643;
        } else if ((recyclerView = (RecyclerView) viewutil.ViewFinder.findChildView(view, 2131297122)) == null) {
            missingId = 2131297122;
        } else if ((swipeRefresh = (SwipeRefreshLayout) viewutil.ViewFinder.findChildView(view, 2131297227)) == null) {
            missingId = 2131297227;
        } else if ((toolbar = (MaterialToolbar) viewutil.ViewFinder.findChildView(view, 2131297526)) == null) {
            missingId = 2131297526;
        }
        if (missingId != 0) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        ConstraintLayout root = (ConstraintLayout) view;
        binding = new databinding.ReportedPostsBinding(root, fab, recyclerView, swipeRefresh, toolbar);
        setContentView(root);

        repository = new SupportCache(
                this,
                FirebaseFirestore.getInstance(),
                user.getUid()
        );

        ActivityTracker.attach(this);

        Window window = getWindow();

        window.setStatusBarColor(colors.ColorCompat.getColor(this, android.R.color.white));

        // Pick the insets controller matching the running platform version
        KeyboardController keyboardController = new KeyboardController(window.getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insetsController;
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            Api30InsetsController api30Controller = new Api30InsetsController(platformController, keyboardController);
            insetsController = api30Controller;
            api30Controller.window = window;
        } else {
            insetsController = sdk >= 26 ? new Api26InsetsController(window, keyboardController)
                    : sdk >= 23 ? new Api23InsetsController(window, keyboardController)
                    : new Api20InsetsController(window, keyboardController);
        }
        insetsController.setLightStatusBars(true);

        setSupportToolbar(binding.toolbar);

        viewutil.ViewFinder actionBar = getSupportBar();
        if (actionBar != null) {
            actionBar.setTitleText("Support Requests");
            actionBar.setHomeAsUpEnabled(true);
        }

        binding.toolbar.setNavigationOnClickListener(new SupportClickListener(this, 0));

        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        layoutManager.D = 15;
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(recycledPool);
        recycledPool.setMaxPerType(20);
        binding.recyclerView.setItemViewCacheSize(calculateOptimalCacheSize());

        binding.swipeRefresh.setOnRefreshListener(new SupportActionCallback(this, 4));
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.fab.setOnClickListener(new SupportClickListener(this, 1));

        binding.fab.setVisibility(View.VISIBLE);
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.VISIBLE);

        highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_COLOR, CLEAR_COLOR);
            highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 4));

        adapter = new ReportAdapter(items, itemListener, (byte) 0);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.j(new PaginationScrollListener(this, 3));
        loadData(false);
    }

    // Scales the view cache with the device's total memory
    private int calculateOptimalCacheSize() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            long totalMem = memInfo.totalMem / (1024 * 1024);
            int multiplier = (totalMem <= 512) ? 2 : (totalMem <= 1024) ? 3 : 4;
            return Math.min(20 * multiplier, 100);
        }
        return 20;
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void updateEmptyView() {
        if (binding == null || !isActive()) return;
        binding.recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void loadData(boolean isRefresh) {
            if (!refreshing.getAndSet(true)) {
                if (!isActive()) {
                    refreshing.set(false);
                    return;
                }

                if (isRefresh) {
                    if (binding != null) {
                        binding.swipeRefresh.setRefreshing(true);
                    }
                    firstLoad = true;
                }

                if (repository.newestTimestamp.get() != null) {
                    SupportCache repo = repository;
                    RefreshQueryTask query = new RefreshQueryTask(repo, isRefresh, 3);
                    reactive.ChatSource source = new operators.CallableSource(query, 1).runOn(iothreads.IoScheduler.INSTANCE);
                    ServerFetchFunction fetch = new ServerFetchFunction(repo, isRefresh, 3);
                    reactive.WorkScheduler scheduler = mainthread.IoSchedulers.get();
                    observers.CallbackObserver observer = new observers.CallbackObserver(1,
                            new SupportLoadCallback(this, isRefresh, 0),
                            new SupportLoadCallback(this, isRefresh, 1));
                    Objects.requireNonNull(observer, "observer is null");
                    try {
                        operators.SchedulingObserver scheduled = new operators.SchedulingObserver(observer, scheduler);
                        Objects.requireNonNull(scheduled, "observer is null");
                        try {
                            source.subscribeActual(new operators.MappingObserver(scheduled, fetch, 0));
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            com.bumptech.glide.c_2.z(e);
                            NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                            wrapped.initCause(e);
                            throw wrapped;
                        }
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        throw errors.ErrorUtil.wrap(e, "subscribeActual failed", e);
                    }
                    disposables.add(observer);
                    return;
                }
                loadMore();
            }
        }

    public final void loadMore() {
        final SupportCache repo = repository;
        final int currentCount = items.size();
        PageQueryTask query = new PageQueryTask(repo, currentCount, 1);
        operators.ChatSourceOp dbSource = new operators.CallableSource(query, 1).runOn(iothreads.IoScheduler.INSTANCE);
        SupportPageFetcher fetcher = new SupportPageFetcher(repo, currentCount, 2);
        reactive.ChatSource finalSource = new operators.BlockSource(dbSource, fetcher, 0);

        // Chain the repository's fallback unless it is switched off
        if (!repo.skipFallback.get()) {
            fallback.ServerPageFallback serverFallback = new fallback.ServerPageFallback(finalSource, 8);
            operators.DeferredSource serverLoad = new operators.DeferredSource(serverFallback, 0);
            finalSource = new operators.ChatSourceOp(serverLoad, repo.fallbackMapper, 0);
        }

        reactive.WorkScheduler scheduler = mainthread.IoSchedulers.get();
        observers.CallbackObserver observer = new observers.CallbackObserver(1,
                new SupportActionCallback(this, 5),
                new SupportActionCallback(this, 6));
        Objects.requireNonNull(observer, "observer is null");
        try {
            finalSource.subscribeActual(new operators.SchedulingObserver(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw errors.ErrorUtil.wrap(e, "subscribeActual failed", e);
        }
        disposables.add(observer);
    }

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    public final void addItems(List<SupportRequestHolder> newItems, boolean isNewData, boolean scrollToTop) {
            if (!isActive() || newItems.isEmpty()) return;

            ArrayList<SupportRequestHolder> uniqueItems = new ArrayList<>(newItems.size());
            for (int i = 0, size = newItems.size(); i < size; i++) {
                SupportRequestHolder reportRequest = newItems.get(i);
                if (seenIds.add(reportRequest.id)) {
                    uniqueItems.add(reportRequest);
                }
            }

        if (uniqueItems.isEmpty()) return;

        final timing.ServerTime firstTs = uniqueItems.get(0).timestamp;

        // Keep the newest timestamp seen so far
        if (firstTs != null) {
            final SupportCache repo = repository;
            final AtomicReference<timing.ServerTime> marker = repo.newestTimestamp;

            while (true) {
                timing.ServerTime current = marker.get();
                if (current == null || firstTs.compareTo(current) > 0) {
                    if (marker.compareAndSet(current, firstTs)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        final int startPos = isNewData ? 0 : items.size();
        if (isNewData) {
            items.addAll(0, uniqueItems);
        } else {
            items.addAll(uniqueItems);
        }

        if (adapter != null) {
            adapter.notifyRangeInserted(startPos, uniqueItems.size());
        }

        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.b1(0, 0);
        }
    }

    public final void finishRefresh() {
            updateEmptyView();

            if (binding != null && isActive()) {
                SwipeRefreshLayout refreshLayout = binding.swipeRefresh;
                boolean wasRefreshing = refreshLayout.c;
                refreshLayout.setRefreshing(false);

                if (wasRefreshing && binding != null && isActive() && highlightAnimator != null) {
                    try {
                        layoutManager.b1(0, 0);

                        if (highlightAnimator.isRunning()) {
                            highlightAnimator.cancel();
                        }
                        highlightAnimator.start();
                    } catch (Exception e) {}
                }
            }

            refreshing.set(false);
        }

    public final void finishLoading() {
        loadingMore.set(false);
        if (binding != null && isActive()) {
            binding.swipeRefresh.setRefreshing(false);
            binding.fab.setEnabled(true);
        }
    }

    public final void showToast(final String message) {
        if ((resumed || canShowToast) && isActive()) {
            if (!isActive()) return;

            if (message != null) {
                final long now = SystemClock.elapsedRealtime();
                if (now - lastToastTime >= 350) {
                    lastToastTime = now;
                    final String msg = message.toString();

                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        handler.post(new UiTaskRunner(4, this, msg));
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy() {
            destroyed.set(true);
            resumed = false;
            refreshing.set(false);

            ActivityTracker.detach(this);

            disposables.clear();

            handler.removeCallbacksAndMessages(null);

            if (highlightAnimator != null) {
                highlightAnimator.cancel();
                highlightAnimator = null;
            }

            if (binding != null) {
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.n();
                binding.recyclerView.setLayoutManager(null);
                binding = null;
            }

            recycledPool.clear();
            layoutManager = null;

            if (repository != null) {
                repository.release();
                repository.requestCache.clear();
                repository.pageCache.clear();

                final SupportsCacheManager cache = repository.cacheManager;
                cache.pendingTasks.clear();

                final ScheduledFuture<?> future = cache.scheduledFlush.getAndSet(null);

                if (future != null) {
                    future.cancel(false);
                }

                cache.flush();
                cache.flushScheduler.shutdown();

                try {
                    com.bumptech.glide.d_2.C(cache.diskCache, cache.memoryStore.snapshot());
                } catch (Exception e) {}

                cache.ioExecutor.shutdown();

                try {
                    if (!cache.ioExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                        cache.ioExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    cache.ioExecutor.shutdownNow();
                    Thread.currentThread().interrupt();
                }

                if (cache.database != null) {
                    try {
                        cache.database.close();
                    } catch (Exception e) {}
                }

                cache.tracker.release();
                repository = null;
            }

            adapter = null;

            super.onDestroy();
        }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;

        if (binding != null && binding.swipeRefresh.c) {
            binding.swipeRefresh.setRefreshing(false);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (repository != null) {
            repository.cacheManager.lowMemory.set(false);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_COMPLETE) {
            // Drop the loaded list so it is fetched again
            int size = items.size();
            items.clear();
            seenIds.clear();

            if (adapter != null) {
                adapter.animatedItems.clear();
                adapter.lastAnimationTime = 0L;
                if (size > 0) {
                    adapter.notifyRangeRemoved(0, size);
                }
            }
            updateEmptyView();
            firstLoad = true;
            canShowToast = true;
        }

        if (repository != null && level >= TRIM_MEMORY_MODERATE) {
            // Keep only the first 30 cache entries
            final SupportsCacheManager cache = repository.cacheManager;
            cache.lowMemory.set(true);
            cache.lock.lock();
            try {
                if (cache.entries.size() > 30) {
                    List<SupportCacheEntry> subList = cache.entries.subList(30, cache.entries.size());
                    ConcurrentHashMap<String, SupportCacheEntry> map = cache.entriesById.get();
                    for (SupportCacheEntry e : subList) {
                        if (e != null) {
                            map.remove(e.id);
                            cache.loadedIds.remove(e.id);
                        }
                    }
                    subList.clear();
                    cache.entryCount.set(cache.entries.size());
                }
            } finally {
                cache.lock.unlock();
            }
        }
    }
}
