package com.chat.chinadating.Favorite;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

import B1.c0;
import B1.t0_2;

import ui.listeners.AdBannerLoader;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;

import K3.r_2;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.CacheListener;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import f4.v0_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import w0.T_2;

import app.favorites.FavoritesActionHandler;
import app.favorites.FavoritesItem;
import app.favorites.FavoritesLoadConsumer;

import app.actions.ActivityRef;
import app.tasks.ToastRunnable;
import app.databinding.ActivityBinding;
import app.databinding.EmptyStateBinding;

public final class FavoritesActivity extends g.l_2
        implements androidx.lifecycle.e_2, ComponentCallbacks2 {
    public static final int HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END_COLOR = Color.parseColor("#00FFFFFF");
    public static final c1.f_2 REQUEST_OPTIONS =
            (c1.f_2) ((c1.f_2) ((c1.f_2) new c1.f_2()
                    .d(M0.m_2.b))
                    .w(1500))
                    .e();
    public final n5.a_2 disposables = new n5.a_2(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final T_2 recycledViewPool = new T_2();
    public final ArrayList items = new ArrayList<>();
    public final HashSet seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final ActivityRef itemClickListener = new ActivityRef(this, 17);
    public ActivityBinding binding;
    public FavoritesAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public FavoritesStore favoritesRepository;
    public com.bumptech.glide.m_2 glideRequestManager;
    public ValueAnimator highlightAnimator;
    public boolean isDataJustLoaded = true;
    public volatile long lastToastTime = 0;
    public volatile boolean resumed = false;
    public volatile boolean toastEnabled = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate your layout into a variable first
        View contentView = this.getLayoutInflater().inflate(R.layout.activity_favorites, null, false);

        int i = R.id.adViewContainer;
        FrameLayout adViewContainer = (FrameLayout) y3.b_2.o(contentView, R.id.adViewContainer);
        missingView:
        {
            if (adViewContainer != null) {
                i = R.id.emptyState;
                View emptyStateView = y3.b_2.o(contentView, R.id.emptyState);
                if (emptyStateView != null) {
                    int childId = 2131296706;
                    if (y3.b_2.o(emptyStateView, 2131296706) != null) {
                        childId = 2131297330;
                        if (y3.b_2.o(emptyStateView, 2131297330) != null) {
                            childId = 2131297331;
                            if (y3.b_2.o(emptyStateView, 2131297331) != null) {
                                EmptyStateBinding emptyStateBinding = new EmptyStateBinding((ConstraintLayout) emptyStateView);

                                i = R.id.recyclerView;
                                RecyclerView recyclerView = (RecyclerView) y3.b_2.o(contentView, R.id.recyclerView);
                                if (recyclerView != null) {
                                    i = R.id.swipeRefresh;
                                    SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) y3.b_2.o(contentView, R.id.swipeRefresh);
                                    if (swipeRefresh != null) {
                                        i = R.id.top_bar;
                                        MaterialToolbar topBar = (MaterialToolbar) y3.b_2.o(contentView, R.id.top_bar);
                                        if (topBar != null) {
                                            // Cast the inflated view to a ConstraintLayout to set the content view
                                            ConstraintLayout rootLayout = (ConstraintLayout) contentView;
                                            this.binding = new ActivityBinding(rootLayout, adViewContainer, emptyStateBinding, recyclerView, swipeRefresh, topBar, 3);

                                            this.setContentView(rootLayout); // Call setContentView only once with the complete view hierarchy

                                            U3.k_2 auth = FirebaseAuth.getInstance().f;
                                            if (auth == null) {
                                                this.finish();
                                            } else {
                                                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                                this.favoritesRepository = new FavoritesStore(this, firestore, ((V3.z_2) auth).b.a);
                                                this.glideRequestManager = com.bumptech.glide.b_2.c(this).e(this);
                                                FavoritesSession.attach(this);
                                                this.getWindow().setStatusBarColor(G.j_2.getColor(this, android.R.color.white));
                                                Window window = this.getWindow();
                                                c0 keyboardController = new c0(this.getWindow().getDecorView());
                                                int sdkVersion = Build.VERSION.SDK_INT;
                                                v0_2 compat;
                                                if (sdkVersion >= 30) {
                                                    compat = new H0_2(window.getInsetsController(), keyboardController);
                                                    ((H0_2) compat).c = window;
                                                } else if (sdkVersion >= 26) {
                                                    compat = new G0_2(window, keyboardController);
                                                } else {
                                                    compat = sdkVersion >= 23 ? new F0(window, keyboardController) : new E0_2(window, keyboardController);
                                                }

                                                compat.C(true);
                                                this.B((MaterialToolbar) this.binding.toolbar);
                                                y3.b_2 actionBar = this.z();
                                                if (actionBar != null) {
                                                    actionBar.S(R.string.title_favorites);
                                                    actionBar.G(true);
                                                }

                                                ((MaterialToolbar) this.binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 18));
                                                this.layoutManager = (new LinearLayoutManager(1));
                                                this.layoutManager.D = 15;
                                                ((RecyclerView) this.binding.recyclerView).setLayoutManager(this.layoutManager);
                                                ((RecyclerView) this.binding.recyclerView).setHasFixedSize(true);
                                                ((RecyclerView) this.binding.recyclerView).setItemAnimator(null);
                                                ((RecyclerView) this.binding.recyclerView).setRecycledViewPool(this.recycledViewPool);
                                                this.recycledViewPool.c(20);
                                                ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                                                // Larger view cache on devices with more RAM
                                                int cacheMultiplier;
                                                if (activityManager != null) {
                                                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                                    activityManager.getMemoryInfo(memoryInfo);
                                                    long memoryClass = memoryInfo.totalMem / 1048576L;
                                                    cacheMultiplier = memoryClass <= 512L ? 2 : (memoryClass <= 1024L ? 3 : 4);
                                                } else {
                                                    cacheMultiplier = 1;
                                                }

                                                ((RecyclerView) this.binding.recyclerView).setItemViewCacheSize(Math.min(20 * cacheMultiplier, 100));
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setOnRefreshListener(new FavoritesActionHandler(this, 1));
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setDistanceToTriggerSync(200);
                                                this.emptyView = ((EmptyStateBinding) this.binding.emptyState).root;
                                                this.emptyView.setVisibility(View.GONE);
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setVisibility(View.VISIBLE);
                                                ((RecyclerView) this.binding.recyclerView).setVisibility(View.VISIBLE);
                                                this.highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_START_COLOR, HIGHLIGHT_END_COLOR);
                                                this.highlightAnimator.setDuration(500L);
                                                this.highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 10));
                                                this.adapter = new FavoritesAdapter(this.items, this.itemClickListener);
                                                ((RecyclerView) this.binding.recyclerView).setAdapter(this.adapter);
                                                ((RecyclerView) this.binding.recyclerView).j(new PaginationScrollListener(this, 7));
                                                this.loadFavorites(false);
                                            }
                                            return;
                                        }
                                    }
                                }
                                break missingView;
                            }
                        }
                    }
                    String message = emptyStateView.getResources().getResourceName(childId);
                    throw new NullPointerException("Missing required view with ID: ".concat(message));
                }
            }
        }
        String message = contentView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(message));
    }

    public final boolean isUiActive() {
        return !this.destroyed.get() && !this.isFinishing();
    }

    @Override
    public final void onStart(u_2 owner) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.resumed = true;
        FavoritesStore repo = this.favoritesRepository;
        if (repo != null) {
            FavoritesCacheManager cacheManager = repo.cacheManager;
            cacheManager.lowMemory.set(false);
        }

        t0_2.e.b(true);
        if (this.glideRequestManager != null) {
            this.glideRequestManager.t();
        }

        ExecutorService executor = AdLoader.executor;
        AdConfigHolder.instance.preload(this, repo.cacheManager.adContext, repo.cacheManager.adConfig, null);
        executor = AdLoader.executor;
        AdLoader adLoader = AdConfigHolder.instance;
        boolean isProVersion = adLoader.isPremium() || adLoader.isAdFree();
        boolean shouldShowAd = false;
        if (!isProVersion) {
            // With reduced frequency only about every second resume shows an ad
            boolean adTurn = ThreadLocalRandom.current().nextInt(adLoader.isReducedFrequency() ? 2 : 1) == 0;
            if (adTurn) {
                shouldShowAd = true;
            }
        }

        if (shouldShowAd) {
            AdBannerLoader.show(this, (FrameLayout) this.binding.adContainer);
        }
    }

    @Override
    public final void b(u_2 owner) {
    }

    @Override
    public final void c(u_2 owner) {
    }

    @Override
    public final void k(u_2 owner) {
    }

    @Override
    public final void onStop(u_2 owner) {
    }

    @Override
    public final void onDestroy(u_2 owner) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.resumed = false;
        if (this.binding != null && ((SwipeRefreshLayout) this.binding.swipeRefresh).c) {
            ((SwipeRefreshLayout) this.binding.swipeRefresh).setRefreshing(false);
        }

        this.mainHandler.removeCallbacksAndMessages(null);
        t0_2.e.b(false);
        if (this.glideRequestManager != null) {
            this.glideRequestManager.s();
        }
    }

    @Override
    public final void onDestroy() {
        this.destroyed.set(true);
        this.resumed = false;
        this.loading.set(false);

        FavoritesSession.detach(this);
        this.disposables.c();

        this.mainHandler.removeCallbacksAndMessages(null);

        if (this.highlightAnimator != null) {
            this.highlightAnimator.cancel();
            this.highlightAnimator = null;
        }

        if (this.binding != null) {
            ((RecyclerView) this.binding.recyclerView).setAdapter(null);
            ((RecyclerView) this.binding.recyclerView).n();
            ((RecyclerView) this.binding.recyclerView).setLayoutManager(null);
            this.binding = null;
        }

        this.recycledViewPool.a();

        this.emptyView = null;

        this.layoutManager = null;
        if (this.favoritesRepository != null) {
            FavoritesStore repo = this.favoritesRepository;
            repo.cancelRequests();
            repo.loadedIds.clear();
            repo.loadedPages.clear();
            repo.cacheManager.pendingIds.clear();

            ScheduledFuture<?> future = (ScheduledFuture) repo.cacheManager.pendingSave.getAndSet(null);
            if (future != null) {
                future.cancel(false);
            }

            repo.cacheManager.flushPending();

            repo.cacheManager.saveScheduler.shutdown();

            try {
                com.bumptech.glide.d_2.C(repo.cacheManager.pendingState, repo.cacheManager.storage.writer());
            } catch (Exception ignored) {
            }

            repo.cacheManager.ioExecutor.shutdown();

            try {
                if (!repo.cacheManager.ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    repo.cacheManager.ioExecutor.shutdownNow();
                }
            } catch (InterruptedException interrupted) {
                repo.cacheManager.ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            if (repo.cacheManager.database != null) {
                try {
                    repo.cacheManager.database.close();
                } catch (Exception ignored) {
                }
            }

            repo.cacheManager.watcher.stop();

            this.favoritesRepository = null;
        }

        this.adapter = null;
        this.glideRequestManager = null;
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 80) {
            int clearedCount = this.items.size();
            this.items.clear();
            this.seenIds.clear();
            if (this.adapter != null) {
                this.adapter.d(0, clearedCount);
            }

            this.updateEmptyState();
            this.isDataJustLoaded = true;
            this.toastEnabled = true;
        }

        if (this.favoritesRepository != null && level >= 60) {
            FavoritesCacheManager cacheManager = this.favoritesRepository.cacheManager;
            cacheManager.lowMemory.set(true);
            cacheManager.lock.lock();

            try {
                // Keep only the first 30 cached records
                if (cacheManager.records.size() > 30) {
                    List<FavoriteRecord> removed = cacheManager.records.subList(30, cacheManager.records.size());
                    ConcurrentHashMap<String, FavoriteRecord> recordsCache = (ConcurrentHashMap) cacheManager.recordsById.get();
                    Iterator iterator = removed.iterator();

                    while (iterator.hasNext()) {
                        FavoriteRecord record = (FavoriteRecord) iterator.next();
                        if (record != null) {
                            recordsCache.remove(record.id);
                            cacheManager.seenRecords.remove(record.id);
                        }
                    }

                    removed.clear();
                    cacheManager.recordCount.set(cacheManager.records.size());
                }
            } finally {
                cacheManager.lock.unlock();
            }
        }
    }

    public final void loadFavorites(boolean isInitialLoad) {
        if (!this.loading.getAndSet(true)) {
            if (!this.isUiActive()) {
                this.loading.set(false);
            } else {
                if (isInitialLoad) {
                    if (this.binding != null) {
                        ((SwipeRefreshLayout) this.binding.swipeRefresh).setRefreshing(true);
                    }
                    this.isDataJustLoaded = true;
                }

                if (this.favoritesRepository.newestTimestamp.get() != null) {
                    FavoritesStore repo = this.favoritesRepository;

                    m5.h cachedSource =
                            new v5.b_2(new CachedFavoritesCallable(repo, isInitialLoad), 1)
                                    .d(A5.e_2.a);
                    ServerFetchFunction serverFetch =
                            new ServerFetchFunction(repo, isInitialLoad);

                    m5.g_2 scheduler = l5.c_2.a();

                    FavoritesLoadConsumer onSuccess =
                            new FavoritesLoadConsumer(this, isInitialLoad, 0);

                    FavoritesLoadConsumer onError =
                            new FavoritesLoadConsumer(this, isInitialLoad, 1);

                    s5.b_2 observer =
                            new s5.b_2(1, onSuccess, onError);

                    Objects.requireNonNull(observer, "observer is null");

                    try {
                        v5.i_2 subscribeTask =
                                new v5.i_2(observer, scheduler);
                        Objects.requireNonNull(subscribeTask, "observer is null");

                        try {
                            cachedSource.b(new v5.g_2(subscribeTask, serverFetch, 0));
                        } catch (NullPointerException exception) {
                            throw exception;
                        } catch (Throwable cause) {
                            com.bumptech.glide.c_2.z(cause);
                            NullPointerException error = new NullPointerException("subscribeActual failed");
                            error.initCause(cause);
                            throw error;
                        }
                    } catch (NullPointerException exception) {
                        throw exception;
                    } catch (Throwable exception) {
                        throw j1.d_2.g(exception, "subscribeActual failed", exception);
                    }

                    this.disposables.a(observer);
                } else {
                    this.loadNextPage();
                }
            }
        }
    }

    public final void loadNextPage() {
        FavoritesStore repo = this.favoritesRepository;
        int currentCount = this.items.size();

        m5.h cachedSource =
                new v5.b_2(new PageLoadCallable(repo, currentCount, 1), 1)
                        .d(A5.e_2.a);

        PageFetchFunction serverFetch =
                new PageFetchFunction(repo, currentCount, 2);

        m5.h upgradedSource =
                new v5.h(cachedSource, serverFetch, 0);

        if (!repo.cacheLoaded.get()) {
            CacheListener cacheListener = new CacheListener(upgradedSource, 8);

            upgradedSource = new v5.d_2(
                    new v5.c_2(cacheListener, 0),
                    repo.errorHandler,
                    0
            );
        }

        m5.g_2 scheduler = l5.c_2.a();

        FavoritesActionHandler onSuccess =
                new FavoritesActionHandler(this, 2);

        FavoritesActionHandler onError =
                new FavoritesActionHandler(this, 3);

        s5.b_2 observer =
                new s5.b_2(1, onSuccess, onError);

        Objects.requireNonNull(observer, "observer is null");

        try {
            upgradedSource.b(new v5.i_2(observer, scheduler));
        } catch (NullPointerException exception) {
            throw exception;
        } catch (Throwable exception) {
            throw j1.d_2.g(exception, "subscribeActual failed", exception);
        }

        this.disposables.a(observer);
    }

    public final void addFavorites(List<FavoritesItem> newItems, boolean addToTop, boolean markAsManualRefresh) {
        if (this.isUiActive() && !newItems.isEmpty()) {
            ArrayList<FavoritesItem> filtered = new ArrayList<>(newItems.size());
            int i = 0;

            for (int size = newItems.size(); i < size; ++i) {
                FavoritesItem item = newItems.get(i);
                if (this.seenIds.add(item.id)) {
                    filtered.add(item);
                }
            }

            if (!filtered.isEmpty()) {
                FavoritesItem sampleItem = (FavoritesItem) filtered.get(0);
                r_2 serverTs = sampleItem.timestamp != null ? sampleItem.timestamp : null;
                if (serverTs != null) {
                    FavoritesStore repo = this.favoritesRepository;

                    // Raise the store's newest timestamp, never lower it
                    while (true) {
                        r_2 current = (r_2) repo.newestTimestamp.get();
                        if (current == null || serverTs.a(current) > 0) {
                            if (repo.newestTimestamp.compareAndSet(current, serverTs)) {
                                break;
                            }

                            if (repo.newestTimestamp.get() == current) {
                                continue;
                            }

                            continue;
                        }

                        break;
                    }
                }

                int insertPos = addToTop ? 0 : this.items.size();
                if (addToTop) {
                    this.items.addAll(0, filtered);
                } else {
                    this.items.addAll(filtered);
                }

                if (this.adapter != null) {
                    this.adapter.c(insertPos, filtered.size());
                }

                if (markAsManualRefresh && this.layoutManager != null && this.isUiActive()) {
                    this.layoutManager.b1(0, 0);
                }
            }
        }
    }

    public final void finishRefreshing() {
        this.updateEmptyState();
        if (this.binding != null && this.isUiActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) this.binding.swipeRefresh;
            boolean wasRefreshing = swipe.c;
            swipe.setRefreshing(false);
            // After a pull-to-refresh, jump to the top and flash the list
            if (wasRefreshing && this.binding != null && this.isUiActive()) {
                if (this.highlightAnimator != null) {
                    try {
                        this.layoutManager.b1(0, 0);
                        if (this.highlightAnimator.isRunning()) {
                            this.highlightAnimator.cancel();
                        }

                        this.highlightAnimator.start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        this.loading.set(false);
    }

    public final void showThrottledToast(Integer messageRes) {
        if ((this.resumed || this.toastEnabled) && this.isUiActive() && this.isUiActive()) {
            long now = SystemClock.elapsedRealtime();
            if (now - this.lastToastTime >= 350L) {
                this.lastToastTime = now;
                String msg = this.getString(messageRes.intValue());
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, msg, 0).show();
                } else {
                    this.mainHandler.post(new ToastRunnable(24, this, msg));
                }
            }
        }
    }

    public final void updateEmptyState() {
        if (this.binding != null && this.isUiActive()) {
            boolean isEmpty = this.items.isEmpty();
            this.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            ((RecyclerView) this.binding.recyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }
}
