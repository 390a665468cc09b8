package com.chat.chinadating.Likes;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ads.AdPresenter;

import auth.AuthUser;

import caching.CacheListener;

import colors.ColorCompat;

import compat.ActionHolder;

import databinding.ActivityBinding;
import databinding.EmptyStateBinding;

import diskcache.DiskCachePolicy;

import dispatch.IoSchedulers;

import disposables.DisposableSet;

import errors.CacheUtils;

import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import app.likes.LikesCallback;
import app.likes.LikesResult;
import app.likes.LikesResultListener;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

import observers.CallbackObserver;

import operators.DeferredSource;
import operators.MainThreadObserver;
import operators.MappedSource;
import operators.MappingObserver;
import operators.ScheduledSource;
import operators.WrappedSource;

import refs.ActivityRef;

import schedulers.IoScheduler;

import sources.BlockSource;
import sources.TaskScheduler;

import stages.PipelineStage;

import storage.DiskCache;

import tasks.ShowToastTask;

import time.Timestamp;

import app.chat.handlers.ActivityTracker;
import tracking.DecorViewWrapper;

import users.UserProfile;

import views.ViewFinder;

import windowcompat.InsetsController;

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
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import recycler.ViewPool;

/**
 * Activity showing list of users that liked the current user.
 *
 * Features:
 * - Paged loading from the local cache and firestore
 * - Pull to refresh
 * - Empty state view
 */
public final class LikesActivity extends ActionHolder
        implements DefaultLifecycleObserver, ComponentCallbacks2 {

    // Background color animation start/end values
    public static final int startColor = Color.parseColor("#107BC863"); //green with alpha
    public static final int endColor = Color.parseColor("#00FFFFFF"); //transparent white

    // Shared image request options
    public static final ImageRequestOptions requestOptions = new ImageRequestOptions()
            .diskCacheStrategy(DiskCachePolicy.STANDARD)
            .timeout(1500)
            .withDefaults();

    public ActivityBinding binding;
    public LikesPageRepository repository;

    public LikesAdapter adapter;

    public RequestManager glideManager; //need it for pause/resume loading

    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public ValueAnimator colorAnimator;

    public final DisposableSet disposables = new DisposableSet(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ArrayList<LikesResult> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean pendingReload = true;
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public final ViewPool recycledViewPool = new ViewPool();

    public boolean refreshPending = true;

    public volatile long lastToastTime = 0L;

    public final ActivityRef reloadTask = new ActivityRef(this, 18);

    public final void finishRefresh() {
        updateEmptyState();
        if (binding != null && isAlive()) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            boolean wasRefreshing = swipeRefresh.c;
            swipeRefresh.setRefreshing(false);

            if (wasRefreshing && binding != null && isAlive() && colorAnimator != null) {
                try {
                    layoutManager.b1(0, 0);
                    if (colorAnimator.isRunning()) colorAnimator.cancel();
                    colorAnimator.start();
                } catch (Exception e) {
                    //animation failure is non-fatal, silently swallow
                }
            }
        }
        loading.set(false);
    }

    // Add items to adapter
    public final void addItems(List<LikesResult> newItems, boolean prepend, boolean scrollToTop) {
        if (!isAlive() || newItems.isEmpty()) return;

        // Deduplicate across cache and network sources
        List<LikesResult> filtered = new ArrayList<>(newItems.size());
        int count = newItems.size();
        for (int i = 0; i < count; i++) {
            LikesResult lr = newItems.get(i);
            if (seenIds.add(lr.name)) filtered.add(lr);
        }

        if (filtered.isEmpty()) return;

        // Advance the repository cursor if the first item is newer than the stored one
        Timestamp ts = filtered.get(0).info;
        if (ts != null) {
            AtomicReference<Timestamp> cursor = repository.cursor;
            while (true) {
                Timestamp current = cursor.get();
                if (current != null && ts.compareTo(current) <= 0) break;
                if (cursor.compareAndSet(current, ts)) break;
            }
        }

        int startPos = prepend ? 0 : items.size();

        if (prepend) {
            items.addAll(0, filtered);
        } else {
            items.addAll(filtered);
        }

        if (adapter != null) {
            adapter.notifyRangeInserted(startPos, filtered.size());
        }

        if (scrollToTop && layoutManager != null && isAlive()) {
            layoutManager.b1(0, 0);
        }
    }

    // Checks if the activity is still active
    // Returns true if activity is not destroyed or finishing false otherwise
    public final boolean isAlive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void fetchLikes(boolean refresh) {
        if (loading.getAndSet(true)) return; //CAS: prevents concurrent fetches returns old value
        // Activity destroyed, kill lock right away
        if (!isAlive()) {
            loading.set(false);
            return;
        }

        if (refresh) {
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            refreshPending = true;
        }

        // Load from cache when a cursor is already stored, otherwise fetch a page
        Timestamp currentCursor = repository.cursor.get();
        if (currentCursor != null) {
            LikesPageRepository repo = repository;
            CacheLoadTask loadTask = new CacheLoadTask(repo, refresh);
            BlockSource source = new DeferredSource(loadTask, 1).subscribeOn(IoScheduler.INSTANCE);
            CacheResultMapper mapper = new CacheResultMapper(repo, refresh);
            TaskScheduler mainThread = IoSchedulers.get();
            LikesResultListener onSuccess = new LikesResultListener(this, refresh, 0);
            LikesResultListener onError = new LikesResultListener(this, refresh, 1);
            CallbackObserver observer = new CallbackObserver(1, onSuccess, onError);
            Objects.requireNonNull(observer, "observer is null");
            try {
                MainThreadObserver mainObserver = new MainThreadObserver(observer, mainThread);
                Objects.requireNonNull(mainObserver, "observer is null");
                try {
                    source.subscribe(new MappingObserver(mainObserver, mapper, 0));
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
                throw CacheUtils.wrap(e, "subscribeActual failed", e);
            }
            disposables.add(observer);
            return;
        }
        fetchMore();
    }

    // Fetch more likes for pagination
    public final void fetchMore() {
        LikesPageRepository repo = repository;
        int offset = items.size();
        FetchTask fetchTask = new FetchTask(repo, offset, 1);
        ScheduledSource fetched = new DeferredSource(fetchTask, 1).subscribeOn(IoScheduler.INSTANCE);
        FetchResultMapper mapper = new FetchResultMapper(repo, offset, 2);
        BlockSource source = new MappedSource(fetched, mapper, 0);
        if (!repo.fetchedOnce.get()) {
            CacheListener listener = new CacheListener(source, 8);
            WrappedSource wrapped = new WrappedSource(listener, 0);
            PipelineStage stage = repo.cacheStage;
            source = new ScheduledSource(wrapped, stage, 0);
        }
        TaskScheduler mainThread = IoSchedulers.get();
        LikesCallback onSuccess = new LikesCallback(this, 2);
        LikesCallback onError = new LikesCallback(this, 3);
        CallbackObserver observer = new CallbackObserver(1, onSuccess, onError);
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new MainThreadObserver(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw CacheUtils.wrap(e, "subscribeActual failed", e);
        }
        disposables.add(observer);
    }

    // Show a toast message to the user, at most once every 350 ms
    public final void showToast(Integer l) {
        if ((resumed || pendingReload) && isAlive() && isAlive()) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastToastTime >= 350L) {
                lastToastTime = now;
                String m = getString(l.intValue());
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
                } else {
                    mainHandler.post(new ShowToastTask(25, this, m));
                }
            }
        }
    }

    // Show/hide empty state based on if the recycler list is empty
    public final void updateEmptyState() {
        if (binding == null || !isAlive()) return;

        boolean isEmpty = items.isEmpty();

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.likesList).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void b(LifecycleOwner owner) {}

    @Override
    public final void c(LifecycleOwner owner) {}

    @Override
    public final void k(LifecycleOwner owner) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout and bind its views
        View root = getLayoutInflater().inflate(2131492963, null, false);
        FrameLayout adContainer = (FrameLayout) ViewFinder.findChildViewById(root, 2131296379);
        if (adContainer == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296379)));
        }
        View emptyStateView = ViewFinder.findChildViewById(root, 2131296797);
        if (emptyStateView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296797)));
        }
        if (ViewFinder.findChildViewById(emptyStateView, 2131296709) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131296709)));
        }
        if (ViewFinder.findChildViewById(emptyStateView, 2131297340) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131297340)));
        }
        if (ViewFinder.findChildViewById(emptyStateView, 2131297341) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131297341)));
        }
        EmptyStateBinding emptyState = new EmptyStateBinding((ConstraintLayout) emptyStateView);
        RecyclerView likesList = (RecyclerView) ViewFinder.findChildViewById(root, 2131297118);
        if (likesList == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297118)));
        }
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewFinder.findChildViewById(root, 2131297228);
        if (swipeRefresh == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297228)));
        }
        MaterialToolbar toolbar = (MaterialToolbar) ViewFinder.findChildViewById(root, 2131297527);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297527)));
        }
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivityBinding(rootLayout, adContainer, emptyState, likesList, swipeRefresh, toolbar, 4);

        // Set the layout of the activity
        setContentView(rootLayout);

        AuthUser user = FirebaseAuth.getInstance().f;
        if (user == null) {
            finish();
            return;
        }

        // Init repository and image loading manager
        repository = new LikesPageRepository(
                this,
                FirebaseFirestore.getInstance(),
                ((UserProfile) user).info.uid
        );
        glideManager = Glide.c(this).e(this);

        // Register this screen for lifecycle callbacks
        LikesScreenRegistry.register(this);

        // Set status bar color
        getWindow().setStatusBarColor(ColorCompat.getColor(this, android.R.color.white));

        // Dark status bar icons on the white background
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decorWrapper = new DecorViewWrapper(decorView);
        int sdk = Build.VERSION.SDK_INT;
        InsetsController insetsController;
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            Api30InsetsController api30Controller = new Api30InsetsController(platformController, decorWrapper);
            insetsController = api30Controller;
            api30Controller.window = window;
        } else {
            insetsController = sdk >= 26 ? new Api26InsetsController(window, decorWrapper)
                    : sdk >= 23 ? new Api23InsetsController(window, decorWrapper) : new LegacyInsetsController(window, decorWrapper);
        }
        insetsController.setLightStatusBars(true);

        // Setup toolbar
        setSupportActionBar((MaterialToolbar) binding.toolbar);
        ViewFinder actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131887129);
            actionBar.setDisplayHomeAsUp(true);
        }

        // Setup back button click listener
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 21));

        // Setup list binding for RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(1);
        layoutManager = manager;
        manager.D = 15;
        ((RecyclerView) binding.likesList).setLayoutManager(manager);

        // Optimization: Fixed size, no animations, shared recycled view pool
        ((RecyclerView) binding.likesList).setHasFixedSize(true);
        ((RecyclerView) binding.likesList).setItemAnimator(null);
        ((RecyclerView) binding.likesList).setRecycledViewPool(recycledViewPool);

        int initialCache = 20;
        recycledViewPool.setMaxRecycled(20);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long ram = mi.totalMem / 1048576L;

            // Multiply by factor based on RAM tier
            int multiplier = ram <= 512L ? 2 : ram <= 1024L ? 3 : 4;
            initialCache = Math.min(20 * multiplier, 100);
        }

        ((RecyclerView) binding.likesList).setItemViewCacheSize(initialCache);

        // SwipeRefreshLayout setup
        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new LikesCallback(this, 1));
        // How many pixels the loading animation travels before the refresh is triggered
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        // Initialize empty view binding
        emptyView = ((EmptyStateBinding) binding.emptyState).root;
        emptyView.setVisibility(View.GONE);

        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((RecyclerView) binding.likesList).setVisibility(View.VISIBLE);

        // Setup background color animation
        colorAnimator = ValueAnimator.ofArgb(startColor, endColor);
        colorAnimator.setDuration(500L);
        colorAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 11));

        // Create adapter and pass in the data
        adapter = new LikesAdapter(items, reloadTask);
        ((RecyclerView) binding.likesList).setAdapter(adapter);

        // Setup pagination scroll listener
        ((RecyclerView) binding.likesList).j(new PaginationScrollListener(this, 8));

        // Load the current user's likes
        fetchLikes(false);
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true); //mark destroyed first to block in-flight operations
        resumed = false;
        loading.set(false); //release lock before teardown in case a fetch is pending
        LikesScreenRegistry.unregister(this);

        // Clear all pending callbacks
        disposables.clear();
        mainHandler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        // Cleanup RecyclerView
        if (binding != null) {
            ((RecyclerView) binding.likesList).setAdapter(null);
            ((RecyclerView) binding.likesList).n();
            ((RecyclerView) binding.likesList).setLayoutManager(null);
            binding = null;
        }

        recycledViewPool.clear();
        emptyView = null;
        layoutManager = null;

        // Release repository state and shut down the cache manager
        LikesPageRepository repo = repository;
        if (repo != null) {
            repo.cancelPending();
            repo.pendingIds.clear();
            repo.pendingItems.clear();
            LikesCacheManager cacheManager = repo.cacheManager;
            cacheManager.pendingWrites.clear();
            Future<?> scheduled = cacheManager.scheduledFlush.getAndSet(null);
            if (scheduled != null) {
                scheduled.cancel(false);
            }
            cacheManager.flush();
            cacheManager.scheduler.shutdown();
            try {
                com.bumptech.glide.d_2.C(cacheManager.pendingBatch, cacheManager.database.connection());
            } catch (Exception e) {
                // best effort
            }
            ExecutorService executor = cacheManager.ioExecutor;
            executor.shutdown();
            try {
                if (!executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            DiskCache diskCache = cacheManager.diskCache;
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (Exception e) {
                    // best effort
                }
            }
            cacheManager.listenerRegistry.clear();
            repository = null;
        }

        adapter = null;

        glideManager = null;

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;

        // Stop the refresh indicator
        if (binding != null) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            if (swipeRefresh.c) {
                swipeRefresh.setRefreshing(false);
            }
        }

        // Remove pending callbacks
        mainHandler.removeCallbacksAndMessages(null);
        // Notify tracker activity paused
        ActivityTracker.INSTANCE.setForeground(false);
        // Pause Glide loading
        if (glideManager != null) glideManager.s();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (repository != null) repository.cacheManager.refreshing.set(false);
        // Notify tracker activity resumed
        ActivityTracker.INSTANCE.setForeground(true);
        // Resume Glide loading
        if (glideManager != null) glideManager.t();
        // Pass the current user's data to the ad loader
        AdLoader adLoader = AdConfigHolder.INSTANCE;
        LikesCacheManager cacheManager = repository.cacheManager;
        adLoader.update(this, cacheManager.firestore, cacheManager.userId, null);
        // Randomly show an ad unless ads are off; the chance halves in reduced-rate mode
        AdLoader adCheck = AdConfigHolder.INSTANCE;
        if (!adCheck.isAdFree() && !adCheck.isSuppressed()
                && ThreadLocalRandom.current().nextInt(adCheck.isReducedRate() ? 2 : 1) == 0) {
            AdPresenter.show(this, (FrameLayout) binding.adContainer);
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}

    /**
     * Component callbacks for device low memory notifications
     * Clears session lists and frees non-critical caches under heavy memory pressure
     */
    @Override
    public final void onTrimMemory(int l) {
        super.onTrimMemory(l);
        if (l >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            int s = items.size();
            items.clear();
            seenIds.clear();
            if (adapter != null) {
                adapter.stableIds.clear();
                adapter.nextStableId = 0L;
                if (s > 0) adapter.notifyRangeRemoved(0, s);
            }
            updateEmptyState();
            refreshPending = true;
            pendingReload = true;
        }
        if (repository != null && l >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            LikesCacheManager cacheManager = repository.cacheManager;
            cacheManager.refreshing.set(true);
            cacheManager.writeLock.lock();
            try {
                // Keep only the first 30 cached likes
                if (cacheManager.likes.size() > 30) {
                    List<CacheEntry> trimmed = cacheManager.likes.subList(30, cacheManager.likes.size());
                    ConcurrentHashMap<String, CacheEntry> map = cacheManager.cachedMap.get();
                    for (CacheEntry e : trimmed) {
                        if (e != null) {
                            map.remove(e.key);
                            cacheManager.seenIds.remove(e.key);
                        }
                    }
                    trimmed.clear();
                    cacheManager.listSize.set(cacheManager.likes.size());
                }
            } finally {
                cacheManager.writeLock.unlock();
            }
        }
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {}
}
