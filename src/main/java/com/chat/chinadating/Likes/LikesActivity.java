package com.chat.chinadating.Likes;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.BannerAds;

import com.google.firebase.auth.FirebaseUser;

import callbacks.CacheListener;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import databinding.ActivityBinding;
import bindings.EmptyStateBinding;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/* Library code (imports used only by the library code below): out of the build, see README.
import errors.CacheUtils;
*/
import androidx.core.view.WindowInsetsControllerCompat;


import app.likes.LikesCallback;
import app.likes.LikesResult;
import app.likes.LikesResultListener;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

import io.reactivex.rxjava3.disposables.Disposable;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.MainThreadObserver;
import operators.MappingObserver;
*/
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import refs.ActivityRef;

import io.reactivex.rxjava3.schedulers.Schedulers;


import io.reactivex.rxjava3.core.Scheduler;

import app.chat.DiskCache;

import actions.ActionCallback;

import com.google.firebase.Timestamp;

import app.chat.handlers.ActivityTracker;

import androidx.appcompat.app.ActionBar;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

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


/**
 * Activity showing list of users that liked the current user.
 *
 * Features:
 * - Paged loading from the local cache and firestore
 * - Pull to refresh
 * - Empty state view
 */
public final class LikesActivity extends AppCompatActivity
        implements DefaultLifecycleObserver, ComponentCallbacks2 {

    // Background color animation start/end values
    public static final int startColor = Color.parseColor("#107BC863"); //green with alpha
    public static final int endColor = Color.parseColor("#00FFFFFF"); //transparent white

    // Shared image request options
    public static final RequestOptions requestOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .timeout(1500)
            .lock();

    public ActivityBinding binding;
    public LikesPageRepository repository;

    public LikesAdapter adapter;

    public RequestManager glideManager; //need it for pause/resume loading

    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public ValueAnimator colorAnimator;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ArrayList<LikesResult> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean pendingReload = true;
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    public boolean hasMore = true;

    public volatile long lastToastTime = 0L;

    public final ActivityRef reloadTask = new ActivityRef(this, 18);

    public final void finishRefresh() {
        updateEmptyState();
        if (binding != null && isAlive()) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            boolean wasRefreshing = swipeRefresh.isRefreshing();
            swipeRefresh.setRefreshing(false);

            if (wasRefreshing && binding != null && isAlive() && colorAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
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
            AtomicReference<Timestamp> cursor = repository.lastCursor;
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
            adapter.notifyItemRangeInserted(startPos, filtered.size());
        }

        if (scrollToTop && layoutManager != null && isAlive()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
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
            hasMore = true;
        }

        // Load from cache when a cursor is already stored, otherwise fetch a page
        Timestamp currentCursor = repository.lastCursor.get();
        if (currentCursor != null) {
            LikesPageRepository repo = repository;
            CachedLikesQuery loadTask = new CachedLikesQuery(repo, refresh);
            Single source = Single.fromCallable(loadTask).subscribeOn(Schedulers.io());
            EmptyListFallback mapper = new EmptyListFallback(repo, refresh);
            Scheduler mainThread = AndroidSchedulers.mainThread();
            LikesResultListener onSuccess = new LikesResultListener(this, refresh, 0);
            LikesResultListener onError = new LikesResultListener(this, refresh, 1);
            Disposable observer = source.flatMap(mapper).observeOn(mainThread).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
            */
            disposables.add(observer);
            return;
        }
        fetchMore();
    }

    // Fetch more likes for pagination
    public final void fetchMore() {
        LikesPageRepository repo = repository;
        int offset = items.size();
        PageLoadCall fetchTask = new PageLoadCall(repo, offset, 1);
        Single fetched = Single.fromCallable(fetchTask).subscribeOn(Schedulers.io());
        PageFetchHandler mapper = new PageFetchHandler(repo, offset, 2);
        Single source = fetched.flatMap(mapper);
        if (!repo.cursorsReady.get()) {
            CacheListener listener = new CacheListener(source, 8);
            Single wrapped = Single.defer(listener);
            Completable stage = repo.likesFlow;
            source = wrapped.delaySubscription(stage);
        }
        Scheduler mainThread = AndroidSchedulers.mainThread();
        LikesCallback onSuccess = new LikesCallback(this, 2);
        LikesCallback onError = new LikesCallback(this, 3);
        Disposable observer = source.observeOn(mainThread).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new MainThreadObserver(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw CacheUtils.wrap(e, "subscribeActual failed", e);
        }
        */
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
                    mainHandler.post(new ActionCallback(25, this, m));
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
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate the layout and bind its views
        View root = getLayoutInflater().inflate(2131492963, null, false);
        FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(root, 2131296379);
        if (adContainer == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296379)));
        }
        View emptyStateView = ViewBindings.findChildViewById(root, 2131296797);
        if (emptyStateView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296797)));
        }
        if (ViewBindings.findChildViewById(emptyStateView, 2131296709) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131296709)));
        }
        if (ViewBindings.findChildViewById(emptyStateView, 2131297340) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131297340)));
        }
        if (ViewBindings.findChildViewById(emptyStateView, 2131297341) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(2131297341)));
        }
        EmptyStateBinding emptyState = new EmptyStateBinding((ConstraintLayout) emptyStateView);
        RecyclerView likesList = (RecyclerView) ViewBindings.findChildViewById(root, 2131297118);
        if (likesList == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297118)));
        }
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(root, 2131297228);
        if (swipeRefresh == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297228)));
        }
        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, 2131297527);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297527)));
        }
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivityBinding(rootLayout, adContainer, emptyState, likesList, swipeRefresh, toolbar, 4);

        // Set the layout of the activity
        setContentView(rootLayout);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        // Init repository and image loading manager
        repository = new LikesPageRepository(
                this,
                FirebaseFirestore.getInstance(),
                user.getUid()
        );
        glideManager = Glide.with(this);

        // Register this screen for lifecycle callbacks
        getLifecycle().addObserver(this);

        // Set status bar color
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        // Dark status bar icons on the white background
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        View decorWrapper = decorView;
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, decorWrapper);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = new WindowInsetsControllerCompat(window, decorWrapper);
        }
        insetsController.setAppearanceLightStatusBars(true);

        // Setup toolbar
        setSupportActionBar((MaterialToolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131887129);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Setup back button click listener
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 21));

        // Setup list binding for RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        layoutManager = manager;
        manager.setInitialPrefetchItemCount(15);
        ((RecyclerView) binding.likesList).setLayoutManager(manager);

        // Optimization: Fixed size, no animations, shared recycled view pool
        ((RecyclerView) binding.likesList).setHasFixedSize(true);
        ((RecyclerView) binding.likesList).setItemAnimator(null);
        ((RecyclerView) binding.likesList).setRecycledViewPool(recycledViewPool);

        int initialCache = 20;
        recycledViewPool.setMaxRecycledViews(0, 20);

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
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 8));

        // Load the current user's likes
        fetchLikes(false);
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true); //mark destroyed first to block in-flight operations
        resumed = false;
        loading.set(false); //release lock before teardown in case a fetch is pending
        getLifecycle().removeObserver(this);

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
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.likesList).setLayoutManager(null);
            binding = null;
        }

        recycledViewPool.clear();
        emptyView = null;
        layoutManager = null;

        // Release repository state and shut down the cache manager
        LikesPageRepository repo = repository;
        if (repo != null) {
            repo.flushCursors();
            repo.cursorByPage.clear();
            repo.serializedCursors.clear();
            LikesCacheManager cacheManager = repo.cacheManager;
            Future<?> scheduled = cacheManager.pendingFuture.getAndSet(null);
            if (scheduled != null) {
                scheduled.cancel(false);
            }
            cacheManager.flushPending();
            cacheManager.scheduler.shutdown();
            try {
                com.bumptech.glide.d_2.C(cacheManager.userPrefs, cacheManager.userCache.snapshot());
            } catch (Exception e) {
                // best effort
            }
            ExecutorService executor = cacheManager.executor;
            executor.shutdown();
            try {
                if (!executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            DiskCache diskCache = cacheManager.mmapStore;
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (Exception e) {
                    // best effort
                }
            }
            cacheManager.pendingTasks.clear();
            cacheManager.pendingWrites.clear();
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
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        // Remove pending callbacks
        mainHandler.removeCallbacksAndMessages(null);
        // Notify tracker activity paused
        ActivityTracker.instance.setForeground(false);
        // Pause Glide loading
        if (glideManager != null) glideManager.pauseRequests();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (repository != null) repository.cacheManager.refreshing.set(false);
        // Notify tracker activity resumed
        ActivityTracker.instance.setForeground(true);
        // Resume Glide loading
        if (glideManager != null) glideManager.resumeRequests();
        // Pass the current user's data to the ad loader
        AdLoader adLoader = AdConfigHolder.loader;
        LikesCacheManager cacheManager = repository.cacheManager;
        adLoader.load(this, cacheManager.firestore, cacheManager.userId, null);
        // Randomly show an ad unless ads are off; the chance halves in reduced-rate mode
        AdLoader adCheck = AdConfigHolder.loader;
        if (!adCheck.isAdFree() && !adCheck.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(adCheck.isThrottled() ? 2 : 1) == 0) {
            BannerAds.show(this, (FrameLayout) binding.adContainer);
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
                if (s > 0) adapter.notifyItemRangeRemoved(0, s);
            }
            updateEmptyState();
            hasMore = true;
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
                    ConcurrentHashMap<String, Integer> map = cacheManager.cachedMap.get();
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
