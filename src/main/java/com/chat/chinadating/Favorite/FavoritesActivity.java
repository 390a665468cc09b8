/*
 * Shows the signed-in user's favorites in a paged RecyclerView backed by a FavoritesStore, using
 * RxJava chains that read cached data on an io thread, fetch from the server, then deliver results
 * on the main thread. onCreate binds the views, toolbar, swipe-to-refresh and pagination listener,
 * then starts the first load. loadFavorites either refreshes from the store's newest timestamp or
 * hands off to loadNextPage. Results reach addFavorites, which drops labels already in seenIds
 * before inserting at the top or bottom of the shared items list. The loading flag set by
 * loadFavorites is cleared in finishRefreshing or onDestroy, and onTrimMemory and onDestroy shrink
 * or tear down the store's cache, executors and disk store.
 */
package com.chat.chinadating.Favorite;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/
import app.chat.handlers.ActivityTracker;

import ui.listeners.BannerAds;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;

import com.google.firebase.Timestamp;

/* Library code (imports used only by the library code below): out of the build, see README.
import Q.H0_2;
*/
import androidx.core.view.WindowInsetsControllerCompat;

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
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.favorites.FavoritesActionHandler;
import app.favorites.FavoritesItem;
import app.favorites.FavoritesLoadConsumer;

import refs.ActivityRef;
import actions.ActionCallback;
import databinding.ActivityBinding;
import bindings.EmptyStateBinding;

/**
 * Activity that registers itself as its own lifecycle observer and receives memory-trim callbacks;
 * the observer callbacks are empty, so the real work lives in the Activity overrides.
 */
public final class FavoritesActivity extends androidx.appcompat.app.AppCompatActivity
        implements DefaultLifecycleObserver, ComponentCallbacks2 {
    /**
     * The highlight fade animates from this color to the fully transparent end color over 500 ms
     * after a pull-to-refresh.
     */
    public static final int HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END_COLOR = Color.parseColor("#00FFFFFF");
    /**
     * Glide options with automatic disk caching and a 1500 ms timeout; lock() makes the shared
     * static instance throw if anything later tries to modify it.
     */
    public static final RequestOptions REQUEST_OPTIONS =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .timeout(1500)
                    .lock();
    /**
     * Holds every load subscription so that onDestroy can dispose them all at once and no result
     * reaches a destroyed activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Used to post toasts from background threads; its queue is emptied in onPause and onDestroy,
     * so posted toasts are dropped once the screen leaves the foreground.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared view pool; onCreate caps view type 0 at 20 recycled views.
     */
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * The adapter indexes into this same list, so every change here must be followed by the
     * matching notify call on the adapter.
     */
    public final ArrayList items = new ArrayList<>();
    /**
     * Labels already shown in items; addFavorites skips any item whose label is already present,
     * and onTrimMemory clears it together with items so both stay in step.
     */
    public final HashSet seenIds = new HashSet<>();
    /**
     * Set first thing in onDestroy; isUiActive reads it so late async callbacks can tell that the
     * views are gone.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Guards loadFavorites so only one load chain starts at a time; loadNextPage on its own does
     * not check or set it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final ActivityRef itemClickListener = new ActivityRef(this, 17);
    public ActivityBinding binding;
    public FavoritesAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public FavoritesStore favoritesRepository;
    public RequestManager glideRequestManager;
    public ValueAnimator highlightAnimator;
    /**
     * Reset to true on an initial load and after a trim that empties the list.
     */
    public boolean hasMore = true;
    /**
     * elapsedRealtime of the last shown toast, used for the 350 ms throttle.
     */
    public volatile long lastToastTime = 0;
    /**
     * True only between onResume and onPause; either this or toastEnabled allows toasts.
     */
    public volatile boolean resumed = false;
    public volatile boolean toastEnabled = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Each required view is checked before anything is bound, so a layout missing one fails
        // fast with its resource name.
        super.onCreate(savedInstanceState);

        // Inflate your layout into a variable first
        View contentView = this.getLayoutInflater().inflate(R.layout.activity_favorites, null, false);

        // i always holds the id currently being looked up, so the final throw names the missing
        // view; for example, if the RecyclerView is absent, i is R.id.recyclerView when control
        // leaves the block.
        int i = R.id.adViewContainer;
        FrameLayout adViewContainer = (FrameLayout) ViewBindings.findChildViewById(contentView, R.id.adViewContainer);
        // A missing top-level view drops out of this labeled block to the throw at the bottom,
        // while a missing empty-state child throws earlier using childId.
        missingView:
        {
            if (adViewContainer != null) {
                i = R.id.emptyState;
                View emptyStateView = ViewBindings.findChildViewById(contentView, R.id.emptyState);
                if (emptyStateView != null) {
                    // childId is advanced before each of the three empty-state child checks, so it
                    // names the first child that is not found.
                    int childId = 2131296706;
                    if (ViewBindings.findChildViewById(emptyStateView, 2131296706) != null) {
                        childId = 2131297330;
                        if (ViewBindings.findChildViewById(emptyStateView, 2131297330) != null) {
                            childId = 2131297331;
                            if (ViewBindings.findChildViewById(emptyStateView, 2131297331) != null) {
                                EmptyStateBinding emptyStateBinding = new EmptyStateBinding((ConstraintLayout) emptyStateView);

                                i = R.id.recyclerView;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(contentView, R.id.recyclerView);
                                if (recyclerView != null) {
                                    i = R.id.swipeRefresh;
                                    SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(contentView, R.id.swipeRefresh);
                                    if (swipeRefresh != null) {
                                        i = R.id.top_bar;
                                        MaterialToolbar topBar = (MaterialToolbar) ViewBindings.findChildViewById(contentView, R.id.top_bar);
                                        if (topBar != null) {
                                            // Cast the inflated view to a ConstraintLayout to set the content view
                                            ConstraintLayout rootLayout = (ConstraintLayout) contentView;
                                            // The binding is built only after every required view
                                            // has been found, so later code can cast its fields
                                            // without null checks.
                                            this.binding = new ActivityBinding(rootLayout, adViewContainer, emptyStateBinding, recyclerView, swipeRefresh, topBar, 3);

                                            this.setContentView(rootLayout); // Call setContentView only once with the complete view hierarchy

                                            // With no signed-in user, the activity finishes before
                                            // any store, adapter or listener is created;
                                            // favoritesRepository stays null, which onDestroy's
                                            // null check allows for.
                                            com.google.firebase.auth.FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();
                                            if (auth == null) {
                                                this.finish();
                                            } else {
                                                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                                                // The store is scoped to the current user's uid; it
                                                // is the only data source used by loadFavorites and
                                                // loadNextPage.
                                                this.favoritesRepository = new FavoritesStore(this, firestore, auth.getUid());
                                                this.glideRequestManager = Glide.with(this);
                                                // Registered here and removed in onDestroy.
                                                this.getLifecycle().addObserver(this);
                                                this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                                Window window = this.getWindow();
                                                /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                c0 keyboardController = new c0(this.getWindow().getDecorView());
                                                */
                                                View keyboardController = this.getWindow().getDecorView();
                                                // Each SDK branch constructs the controller the same
                                                // way, from the window and its decor view.
                                                int sdkVersion = Build.VERSION.SDK_INT;
                                                WindowInsetsControllerCompat compat;
                                                if (sdkVersion >= 30) {
                                                    compat = new WindowInsetsControllerCompat(window, keyboardController);
                                                    /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                    ((H0_2) compat).c = window;
                                                    */
                                                } else if (sdkVersion >= 26) {
                                                    compat = new WindowInsetsControllerCompat(window, keyboardController);
                                                } else {
                                                    compat = new WindowInsetsControllerCompat(window, keyboardController);
                                                }

                                                // Asks for dark status-bar icons so they stay
                                                // visible on the white status bar set above.
                                                compat.setAppearanceLightStatusBars(true);
                                                this.setSupportActionBar((MaterialToolbar) this.binding.toolbar);
                                                ActionBar actionBar = this.getSupportActionBar();
                                                if (actionBar != null) {
                                                    actionBar.setTitle(R.string.title_favorites);
                                                    actionBar.setDisplayHomeAsUpEnabled(true);
                                                }

                                                ((MaterialToolbar) this.binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 18));
                                                // Prefetching 15 items reduces blank rows during
                                                // fast flings.
                                                this.layoutManager = (new LinearLayoutManager(this));
                                                this.layoutManager.setInitialPrefetchItemCount(15);
                                                ((RecyclerView) this.binding.recyclerView).setLayoutManager(this.layoutManager);
                                                ((RecyclerView) this.binding.recyclerView).setHasFixedSize(true);
                                                ((RecyclerView) this.binding.recyclerView).setItemAnimator(null);
                                                ((RecyclerView) this.binding.recyclerView).setRecycledViewPool(this.recycledViewPool);
                                                // Keeps at most 20 recycled views of type 0 in the
                                                // shared pool.
                                                this.recycledViewPool.setMaxRecycledViews(0, 20);
                                                ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
                                                // Larger view cache on devices with more RAM
                                                int cacheMultiplier;
                                                if (activityManager != null) {
                                                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                                    activityManager.getMemoryInfo(memoryInfo);
                                                    // totalMem is in bytes, so this gives MiB; for
                                                    // example, 768 MiB selects multiplier 3 (cache 60),
                                                    // 2048 MiB selects 4 (cache 80), and without an
                                                    // ActivityManager the multiplier is 1 (cache 20),
                                                    // all under the cap of 100.
                                                    long memoryClass = memoryInfo.totalMem / 1048576L;
                                                    cacheMultiplier = memoryClass <= 512L ? 2 : (memoryClass <= 1024L ? 3 : 4);
                                                } else {
                                                    cacheMultiplier = 1;
                                                }

                                                ((RecyclerView) this.binding.recyclerView).setItemViewCacheSize(Math.min(20 * cacheMultiplier, 100));
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setOnRefreshListener(new FavoritesActionHandler(this, 1));
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setDistanceToTriggerSync(200);
                                                // The empty-state root starts hidden, and
                                                // updateEmptyState later decides between it and the
                                                // list.
                                                this.emptyView = ((EmptyStateBinding) this.binding.emptyState).root;
                                                this.emptyView.setVisibility(View.GONE);
                                                ((SwipeRefreshLayout) this.binding.swipeRefresh).setVisibility(View.VISIBLE);
                                                ((RecyclerView) this.binding.recyclerView).setVisibility(View.VISIBLE);
                                                // The animator is built once and restarted by
                                                // finishRefreshing; its update listener receives
                                                // each interpolated color.
                                                this.highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_START_COLOR, HIGHLIGHT_END_COLOR);
                                                this.highlightAnimator.setDuration(500L);
                                                this.highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 10));
                                                // The adapter is given the same items list that
                                                // addFavorites and onTrimMemory change.
                                                this.adapter = new FavoritesAdapter(this.items, this.itemClickListener);
                                                ((RecyclerView) this.binding.recyclerView).setAdapter(this.adapter);
                                                ((RecyclerView) this.binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 7));
                                                // Passing false skips the spinner and leaves hasMore
                                                // alone; a refresh passes true.
                                                this.loadFavorites(false);
                                            }
                                            // Return here so a successful setup never reaches the
                                            // throws below.
                                            return;
                                        }
                                    }
                                }
                                // Reached only when the RecyclerView, SwipeRefreshLayout or
                                // toolbar is missing; i already holds that view's id.
                                break missingView;
                            }
                        }
                    }
                    // Reached only when one of the three empty-state children is missing; childId
                    // names it.
                    String message = emptyStateView.getResources().getResourceName(childId);
                    throw new NullPointerException("Missing required view with ID: ".concat(message));
                }
            }
        }
        String message = contentView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(message));
    }

    /**
     * False once onDestroy has begun or finish() was called; async callbacks check it before
     * touching views.
     */
    public final boolean isUiActive() {
        return !this.destroyed.get() && !this.isFinishing();
    }

    /**
     * The DefaultLifecycleObserver callbacks are deliberately empty; lifecycle work is done in the
     * Activity overrides.
     */
    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Marking the screen resumed also lets showThrottledToast show toasts again.
        this.resumed = true;
        FavoritesStore repo = this.favoritesRepository;
        // Re-enables cache writes that onTrimMemory suppresses at level 60 and above.
        if (repo != null) {
            FavoritesCacheManager cacheManager = repo.cache;
            cacheManager.suppressWrites.set(false);
        }

        ActivityTracker.instance.setForeground(true);
        if (this.glideRequestManager != null) {
            // Resumes the image loads that onPause paused.
            this.glideRequestManager.resumeRequests();
        }

        ExecutorService executor = AdLoader.executor;
        // Loads ad configuration for the current user's store before deciding whether to show a
        // banner.
        AdConfigHolder.loader.load(this, repo.cache.firestore, repo.cache.userId, null);
        executor = AdLoader.executor;
        AdLoader adLoader = AdConfigHolder.loader;
        // Ad-free or suppressed users never get a banner.
        boolean isProVersion = adLoader.isAdFree() || adLoader.isAdSuppressed();
        boolean shouldShowAd = false;
        if (!isProVersion) {
            // With reduced frequency only about every second resume shows an ad
            boolean adTurn = ThreadLocalRandom.current().nextInt(adLoader.isThrottled() ? 2 : 1) == 0;
            if (adTurn) {
                shouldShowAd = true;
            }
        }

        if (shouldShowAd) {
            // The banner goes into the binding's ad container.
            BannerAds.show(this, (FrameLayout) this.binding.adContainer);
        }
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }

    @Override
    public final void onPause() {
        // Clearing resumed here means toasts now depend only on toastEnabled.
        super.onPause();
        this.resumed = false;
        // Stops any visible spinner so it does not stay stuck while the screen is in the
        // background.
        if (this.binding != null && ((SwipeRefreshLayout) this.binding.swipeRefresh).isRefreshing()) {
            ((SwipeRefreshLayout) this.binding.swipeRefresh).setRefreshing(false);
        }

        // Drops toasts still queued on the main handler.
        this.mainHandler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        // Pauses image loads while the screen is not visible; onResume resumes them.
        if (this.glideRequestManager != null) {
            this.glideRequestManager.pauseRequests();
        }
    }

    @Override
    public final void onDestroy() {
        // Set before anything is torn down, so any callback still arriving sees isUiActive as
        // false.
        this.destroyed.set(true);
        this.resumed = false;
        this.loading.set(false);

        // CompositeDisposable.clear disposes every load subscription, so no success or error
        // consumer runs after this.
        this.getLifecycle().removeObserver(this);
        this.disposables.clear();

        // Removes queued toasts so nothing posts to the activity after it is destroyed.
        this.mainHandler.removeCallbacksAndMessages(null);

        if (this.highlightAnimator != null) {
            // Cancel before dropping the reference so no further color updates fire.
            this.highlightAnimator.cancel();
            this.highlightAnimator = null;
        }

        // Detaching the adapter, scroll listeners and layout manager releases the list's
        // references to this activity before the binding is dropped.
        if (this.binding != null) {
            ((RecyclerView) this.binding.recyclerView).setAdapter(null);
            ((RecyclerView) this.binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) this.binding.recyclerView).setLayoutManager(null);
            this.binding = null;
        }

        // Empties the shared view pool so its cached views can be collected.
        this.recycledViewPool.clear();

        this.emptyView = null;

        this.layoutManager = null;
        // Store teardown runs in order: cursors and page maps are cleared, any scheduled write is
        // cancelled, pending data is flushed, and only then are the scheduler and executor shut
        // down and the disk store closed.
        if (this.favoritesRepository != null) {
            FavoritesStore repo = this.favoritesRepository;
            repo.flushCursors();
            repo.pageValues.clear();
            repo.cursorKeys.clear();
            repo.cache.pendingTasks.clear();

            // getAndSet(null) takes the pending write exactly once; cancel(false) leaves a write
            // that is already running to finish.
            ScheduledFuture<?> future = (ScheduledFuture) repo.cache.pendingWrite.getAndSet(null);
            if (future != null) {
                future.cancel(false);
            }

            // Runs after the scheduled write is cancelled, so pending data is written directly
            // here.
            repo.cache.flushPending();

            repo.cache.scheduler.shutdown();

            try {
                // Any exception from this call is swallowed so the rest of the teardown still
                // runs.
                com.bumptech.glide.d_2.C(repo.cache.userPrefs, repo.cache.userCache.snapshot());
            } catch (Exception ignored) {
            }

            // Up to 2 seconds are allowed for queued tasks to finish, then running tasks are
            // interrupted with shutdownNow.
            repo.cache.executor.shutdown();

            try {
                if (!repo.cache.executor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    repo.cache.executor.shutdownNow();
                }
            } catch (InterruptedException interrupted) {
                // On interrupt, the executor is still stopped and the thread's interrupt flag is
                // restored for callers further up.
                repo.cache.executor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            // Close failures are ignored so the store reference is still released.
            if (repo.cache.diskStore != null) {
                try {
                    repo.cache.diskStore.close();
                } catch (Exception ignored) {
                }
            }

            repo.cache.writeQueue.clear();

            this.favoritesRepository = null;
        }

        this.adapter = null;
        this.glideRequestManager = null;
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Level 80 is TRIM_MEMORY_COMPLETE; at that level the whole list is dropped, and the count
        // is taken before clear() so the adapter is told exactly how many rows went away.
        if (level >= 80) {
            int clearedCount = this.items.size();
            this.items.clear();
            this.seenIds.clear();
            if (this.adapter != null) {
                this.adapter.notifyItemRangeRemoved(0, clearedCount);
            }

            // With items now empty, this shows the empty state; hasMore is set back to true so a
            // later load can start from scratch.
            this.updateEmptyState();
            this.hasMore = true;
            this.toastEnabled = true;
        }

        // From level 60 (TRIM_MEMORY_MODERATE), cache writes stay suppressed until the next
        // onResume, and the write lock is held while the cache is shrunk.
        if (this.favoritesRepository != null && level >= 60) {
            FavoritesCacheManager cacheManager = this.favoritesRepository.cache;
            cacheManager.suppressWrites.set(true);
            cacheManager.writeLock.lock();

            try {
                // Keep only the first 30 cached records
                if (cacheManager.favorites.size() > 30) {
                    // subList is a view, so clearing it removes the tail from the backing list;
                    // for example, with 45 records, entries 30 to 44 leave pageIndex, seenIds and
                    // the list, and favoriteCount becomes 30.
                    List<FavoriteRecord> removed = cacheManager.favorites.subList(30, cacheManager.favorites.size());
                    ConcurrentHashMap<String, FavoriteRecord> recordsCache = (ConcurrentHashMap) cacheManager.pageIndex.get();
                    Iterator iterator = removed.iterator();

                    while (iterator.hasNext()) {
                        FavoriteRecord record = (FavoriteRecord) iterator.next();
                        // Null entries are skipped because their id cannot be read.
                        if (record != null) {
                            recordsCache.remove(record.id);
                            cacheManager.seenIds.remove(record.id);
                        }
                    }

                    removed.clear();
                    cacheManager.favoriteCount.set(cacheManager.favorites.size());
                }
            } finally {
                // The lock is released in finally so a failure during trimming cannot leave cache
                // writers blocked.
                cacheManager.writeLock.unlock();
            }
        }
    }

    /**
     * isInitialLoad marks a user refresh: it shows the spinner and resets hasMore before loading.
     */
    public final void loadFavorites(boolean isInitialLoad) {
        // getAndSet makes the check and the claim one atomic step; if a load is already running,
        // this call does nothing.
        if (!this.loading.getAndSet(true)) {
            // The flag is released straight away when the UI is gone, so a later call is not
            // blocked forever.
            if (!this.isUiActive()) {
                this.loading.set(false);
            } else {
                if (isInitialLoad) {
                    if (this.binding != null) {
                        ((SwipeRefreshLayout) this.binding.swipeRefresh).setRefreshing(true);
                    }
                    this.hasMore = true;
                }

                // A non-null newest timestamp means data was loaded before, so the
                // cached-then-server refresh chain runs; otherwise loading starts from the first
                // page.
                if (this.favoritesRepository.newestTimestamp.get() != null) {
                    FavoritesStore repo = this.favoritesRepository;

                    // The cache read runs on an io thread, flatMap then chains the server fetch,
                    // and both consumers run on the main thread; the third argument, 0 or 1, tells
                    // the shared consumer class whether it handles success or error.
                    Single cachedSource =
                            Single.fromCallable(new CachedFavoritesCallable(repo, isInitialLoad))
                                    .subscribeOn(Schedulers.io());
                    ServerFetchFunction serverFetch =
                            new ServerFetchFunction(repo, isInitialLoad);

                    Scheduler scheduler = AndroidSchedulers.mainThread();

                    FavoritesLoadConsumer onSuccess =
                            new FavoritesLoadConsumer(this, isInitialLoad, 0);

                    FavoritesLoadConsumer onError =
                            new FavoritesLoadConsumer(this, isInitialLoad, 1);

                    Disposable observer =
                            cachedSource.flatMap(serverFetch).observeOn(scheduler).subscribe(onSuccess, onError);

                    /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
                    */

                    this.disposables.add(observer);
                } else {
                    // loadNextPage does not release the loading flag itself.
                    this.loadNextPage();
                }
            }
        }
    }

    /**
     * Loads the page that follows the items already shown, using the current item count as the
     * offset.
     */
    public final void loadNextPage() {
        FavoritesStore repo = this.favoritesRepository;
        // Read once so that both the cache read and the server fetch use the same offset even if
        // items changes before they run.
        int currentCount = this.items.size();

        Single cachedSource =
                Single.fromCallable(new PageLoadCallable(repo, currentCount, 1))
                        .subscribeOn(Schedulers.io());

        // The server fetch is chained after the cache read on the same offset.
        PageFetchFunction serverFetch =
                new PageFetchFunction(repo, currentCount, 2);

        Single upgradedSource =
                cachedSource.flatMap(serverFetch);

        // Until the store reports it is loaded, subscription is delayed until repo.initTask
        // completes, so the page is never read before the store is ready.
        if (!repo.loaded.get()) {
            CacheListener cacheListener = new CacheListener(upgradedSource, 8);

            // defer builds the upgraded chain only at subscription time, after the initialization
            // task.
            upgradedSource = Single.defer(cacheListener).delaySubscription(repo.initTask);
        }

        Scheduler scheduler = AndroidSchedulers.mainThread();

        // The success and error handlers run on the main thread, where they can safely update the
        // list.
        FavoritesActionHandler onSuccess =
                new FavoritesActionHandler(this, 2);

        FavoritesActionHandler onError =
                new FavoritesActionHandler(this, 3);

        Disposable observer =
                upgradedSource.observeOn(scheduler).subscribe(onSuccess, onError);

        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");

        try {
            upgradedSource.b(new v5.i_2(observer, scheduler));
        } catch (NullPointerException exception) {
            throw exception;
        } catch (Throwable exception) {
            throw j1.d_2.g(exception, "subscribeActual failed", exception);
        }
        */

        this.disposables.add(observer);
    }

    /**
     * addToTop puts new items above the list, as a refresh does; markAsManualRefresh also scrolls
     * back to the first row.
     */
    public final void addFavorites(List<FavoritesItem> newItems, boolean addToTop, boolean markAsManualRefresh) {
        // Does nothing once the UI is inactive or when the batch is empty.
        if (this.isUiActive() && !newItems.isEmpty()) {
            ArrayList<FavoritesItem> filtered = new ArrayList<>(newItems.size());
            int i = 0;

            for (int size = newItems.size(); i < size; ++i) {
                FavoritesItem item = newItems.get(i);
                // HashSet.add returns false for a label already seen, which removes duplicates
                // both against the list and within this batch; for example, labels a, b, a with a
                // already shown keep only b.
                if (this.seenIds.add(item.label)) {
                    filtered.add(item);
                }
            }

            if (!filtered.isEmpty()) {
                FavoritesItem sampleItem = (FavoritesItem) filtered.get(0);
                // Only the first kept item's timestamp is offered to the store.
                Timestamp serverTs = sampleItem.result != null ? sampleItem.result : null;
                if (serverTs != null) {
                    FavoritesStore repo = this.favoritesRepository;

                    // Raise the store's newest timestamp, never lower it
                    while (true) {
                        Timestamp current = (Timestamp) repo.newestTimestamp.get();
                        if (current == null || serverTs.compareTo(current) > 0) {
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

                // Example: with 10 items, 3 new ones go to positions 10 to 12 at the bottom, or 0
                // to 2 at the top, and the adapter is notified with that start and count.
                int insertPos = addToTop ? 0 : this.items.size();
                if (addToTop) {
                    this.items.addAll(0, filtered);
                } else {
                    this.items.addAll(filtered);
                }

                if (this.adapter != null) {
                    this.adapter.notifyItemRangeInserted(insertPos, filtered.size());
                }

                // isUiActive is checked again before scrolling because the views may be gone by
                // now.
                if (markAsManualRefresh && this.layoutManager != null && this.isUiActive()) {
                    this.layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    /**
     * Ends a load: updates the empty state, stops the spinner, and always releases the loading
     * flag, even if the UI is gone.
     */
    public final void finishRefreshing() {
        this.updateEmptyState();
        if (this.binding != null && this.isUiActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) this.binding.swipeRefresh;
            // Read before the spinner is stopped, so the jump and flash only follow a spinner that
            // was actually showing, such as after a pull-to-refresh or an initial load.
            boolean wasRefreshing = swipe.isRefreshing();
            swipe.setRefreshing(false);
            // After a pull-to-refresh, jump to the top and flash the list
            if (wasRefreshing && this.binding != null && this.isUiActive()) {
                if (this.highlightAnimator != null) {
                    try {
                        this.layoutManager.scrollToPositionWithOffset(0, 0);
                        // Cancel a running flash so that start() replays it from the first color.
                        if (this.highlightAnimator.isRunning()) {
                            this.highlightAnimator.cancel();
                        }

                        this.highlightAnimator.start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Released last so that a new load can begin only after this one has been fully handled.
        this.loading.set(false);
    }

    /**
     * Toasts are shown only while resumed or enabled, only while the UI is active, and at most
     * once every 350 ms.
     */
    public final void showThrottledToast(Integer messageRes) {
        if ((this.resumed || this.toastEnabled) && this.isUiActive() && this.isUiActive()) {
            long now = SystemClock.elapsedRealtime();
            // Example: after a toast at 1000 ms, a request at 1200 ms is dropped (200 < 350),
            // while one at 1400 ms is shown.
            if (now - this.lastToastTime >= 350L) {
                this.lastToastTime = now;
                String msg = this.getString(messageRes.intValue());
                // Toast must be shown on the main thread; calls from other threads are posted
                // through mainHandler, which onPause empties.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, msg, 0).show();
                } else {
                    this.mainHandler.post(new ActionCallback(24, this, msg));
                }
            }
        }
    }

    /**
     * An empty list shows the empty-state view and hides the list, and the reverse when there are
     * items; nothing happens once the binding or UI is gone.
     */
    public final void updateEmptyState() {
        if (this.binding != null && this.isUiActive()) {
            boolean isEmpty = this.items.isEmpty();
            this.emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            ((RecyclerView) this.binding.recyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }
}
