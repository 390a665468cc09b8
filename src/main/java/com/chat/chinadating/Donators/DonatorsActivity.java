/*
 * Shows a list of donator entries with pull-to-refresh, paging and a highlight flash after a
 * refresh. onCreate binds the views by hand, sets up the toolbar, list, refresh gesture and color
 * animator, then starts the first load. loadDonators and loadNextPage run repository queries on an
 * io thread and deliver results on the main thread; the loading flag lets only one load run at a
 * time, and finishRefresh clears it. addDonators filters each batch by name through seenIds and
 * inserts into the items list that the adapter reads. The pause, resume and memory-trim callbacks
 * throttle image loading and shrink the repository's in-memory cache, and onDestroy disposes all
 * subscriptions and shuts down that cache's executors and store.
 */
package com.chat.chinadating.Donators;

import app.listeners.ViewClickHandler;
import app.listeners.PaginationScrollListener;
import app.listeners.ActivityColorAnimatorListener;

import app.chat.handlers.AccountBinding;

import app.chat.handlers.ActivityTracker;

import emptystate.EmptyStateBinding2;

import bindings.ActivityCommentsBinding;

import androidx.core.view.WindowInsetsControllerCompat;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.I_2;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.firestore.FirebaseFirestore;


import donation.DonatorEntry;
import donation.DonatorsLoadCallback;
import donation.DonatorsResultCallback;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.MappingObserver;
import operators.ScheduledObserver;
*/
import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import app.chat.DiskCache;

/* Library code (imports used only by the library code below): out of the build, see README.
import failures.Failures;
*/
import androidx.appcompat.app.ActionBar;

import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Registers itself as a lifecycle observer, but its observer callbacks are empty; the work happens
 * in the activity overrides. ComponentCallbacks2 supplies onTrimMemory.
 */
public final class DonatorsActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    /**
     * Parsed as ARGB: alpha 0x10 gives a faint green. The animator fades it to the fully
     * transparent end color over 500 ms.
     */
    public static final int HIGHLIGHT_START_COLOR
            = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END_COLOR
            = Color.parseColor("#00FFFFFF");

    /**
     * lock() makes these options immutable, so the one static instance can be shared. Images get a
     * 1500 ms timeout.
     */
    public static final RequestOptions IMAGE_OPTIONS
            = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .timeout(1500)
            .lock();

    public ActivityCommentsBinding binding;
    public DonatorsAdapter adapter;
    public LinearLayoutManager layoutManager;
    public LinearLayout emptyView;
    public DonatorsRepository repository;

    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The adapter receives this same list instance, so every change here must be followed by a
     * notify call on the main thread.
     */
    public final ArrayList items = new ArrayList<>();

    /**
     * Holds the names of entries already in items, so a repeated name is never added twice. It is
     * cleared together with items in onTrimMemory.
     */
    public final HashSet seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Set by getAndSet in loadDonators. It is cleared by finishRefresh, by onDestroy, and by
     * loadDonators itself when the UI is already gone.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public boolean needsRefresh = true;
    public boolean hasMore = true;
    /**
     * A value of 0 means nothing has been loaded yet, which sends loadDonators down the paged
     * path. addDonators only ever raises it.
     */
    public long lastTimestamp = 0;

    /**
     * Pending callbacks on this handler are dropped in both onPause and onDestroy.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Given to the RecyclerView in onCreate. It holds at most 20 recycled views of type 0 and is
     * cleared in onDestroy.
     */
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    public ValueAnimator highlightAnimator;
    public final I_2 itemClickListener
            = new I_2(this, 16);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; it becomes the content view only after every required child
        // is found.
        View rootView = getLayoutInflater().inflate(2131492899, null, false);

        // Views are bound by hand; the first missing id ends up in the error message
        int missingId = 2131296792;
        View emptyStateView = ViewBindings.findChildViewById(rootView, 2131296792);
        if (emptyStateView != null) {
            LinearLayout emptyLayout = (LinearLayout) emptyStateView;
            EmptyStateBinding2 emptyState = new EmptyStateBinding2(emptyLayout);
            // missingId is updated before each lookup, so when a lookup returns null, missingId
            // already holds the id that failed.
            missingId = 2131297116;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131297116);
            if (recyclerView != null) {
                missingId = 2131297225;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, 2131297225);
                if (swipeRefresh != null) {
                    missingId = 2131297527;
                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, 2131297527);
                    if (toolbar != null) {
                        ConstraintLayout root = (ConstraintLayout) rootView;
                        binding = new ActivityCommentsBinding(root, emptyState, recyclerView, swipeRefresh, toolbar, 7);
                        setContentView(root);

                        // All loads and cache trimming below go through this repository. onDestroy
                        // tears down its cache and sets the field to null.
                        repository = new DonatorsRepository(this, FirebaseFirestore.getInstance());

                        // Stored so onPause and onResume can pause and resume image requests tied
                        // to this activity.
                        glideRequests = Glide.with(this);
                        // The matching removeObserver call is in onDestroy.
                        getLifecycle().addObserver(this);

                        // The white status bar pairs with setAppearanceLightStatusBars(true)
                        // below, which switches to dark icons so they stay readable.
                        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                        Window window = getWindow();
                        View decorView = getWindow().getDecorView();
                        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                        AccountBinding keyboardController = new AccountBinding(decorView);
                        */
                        View keyboardController = decorView;

                        // Pick the insets controller implementation for the running API level
                        int sdkInt = Build.VERSION.SDK_INT;
                        WindowInsetsControllerCompat insetsController;
                        // Window.getInsetsController exists only from API 30, so it is called only
                        // in this branch.
                        if (sdkInt >= 30) {
                            WindowInsetsController platformController = window.getInsetsController();
                            WindowInsetsControllerCompat api30Controller
                                    = new WindowInsetsControllerCompat(window, keyboardController);
                            insetsController = api30Controller;
                            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                            api30Controller.window = window;
                            */
                        } else {
                            insetsController = sdkInt >= 26
                                    ? new WindowInsetsControllerCompat(window, keyboardController)
                                    : sdkInt >= 23
                                    ? new WindowInsetsControllerCompat(window, keyboardController)
                                    : new WindowInsetsControllerCompat(window, keyboardController);
                        }
                        insetsController.setAppearanceLightStatusBars(true);

                        // The toolbar must become the support action bar first, so that
                        // getSupportActionBar returns it and the title and up arrow apply to it.
                        setSupportActionBar((MaterialToolbar) binding.toolbar);

                        ActionBar actionBar = getSupportActionBar();

                        if (actionBar != null) {
                            actionBar.setTitle(R.string.donators);
                            actionBar.setDisplayHomeAsUpEnabled(true);
                        }

                        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(
                                new ViewClickHandler(this, 16)
                        );

                        // Lets the RecyclerView prefetch up to 15 rows ahead while the user
                        // scrolls.
                        layoutManager = new LinearLayoutManager(this);
                        layoutManager.setInitialPrefetchItemCount(15);

                        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
                        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
                        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

                        ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);
                        // Caps the shared pool at 20 recycled views for view type 0.
                        viewPool.setMaxRecycledViews(0, 20);

                        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(getOptimalCacheSize());

                        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(
                                new DonatorsLoadCallback(this, 0)
                        );
                        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

                        // Hidden at start; updateEmptyState later toggles it against the list.
                        emptyView = ((EmptyStateBinding2) binding.emptyState).root;
                        emptyView.setVisibility(View.GONE);

                        // Started by finishRefresh only after a visible pull-to-refresh. Each
                        // frame's color goes to the update listener below.
                        highlightAnimator = ValueAnimator.ofArgb(
                                HIGHLIGHT_START_COLOR,
                                HIGHLIGHT_END_COLOR
                        );
                        highlightAnimator.setDuration(500);
                        highlightAnimator.addUpdateListener(
                                new ActivityColorAnimatorListener(this, 9)
                        );

                        // The adapter shares the items list and the click handler declared in the
                        // fields.
                        adapter = new DonatorsAdapter(items, itemClickListener);
                        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
                        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 6));

                        // lastTimestamp is still 0 and refresh is false here, so this first call
                        // goes straight to loadNextPage.
                        loadDonators(false);
                        return;
                    }
                }
            }
        }
        // Builds the error from the resource name of the id that failed to resolve. Throwing
        // leaves the activity without a content view.
        String message = "Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * Sizes the item view cache from total device RAM. Up to 512 MB gives 40, up to 1024 MB gives
     * 60, and anything larger gives 80. For example, a 3 GB device has totalMb 3072, so the
     * multiplier is 4 and the result is 80. With these multipliers the 100 cap is never reached.
     * If the ActivityManager is null, it falls back to 20.
     */
    private int getOptimalCacheSize() {
        ActivityManager am
                = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) return 20;

        ActivityManager.MemoryInfo memInfo
                = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(memInfo);

        long totalMb = memInfo.totalMem / (1024 * 1024);
        int multiplier = totalMb <= 512 ? 2 : totalMb <= 1024 ? 3 : 4;

        return Math.min(20 * multiplier, 100);
    }

    /**
     * False once onDestroy has set destroyed or the activity is finishing. Every method that
     * touches views checks this first.
     */
    public final boolean canUpdateUi() {
        return !destroyed.get() && !isFinishing();
    }

    /**
     * getAndSet makes the load single-flight: a call made while a load is running returns at once.
     * A refresh shows the spinner and resets hasMore. With no timestamp and no refresh, it defers
     * to loadNextPage. Otherwise it queries entries since lastTimestamp on io, maps them through
     * the repository mapper, and hands success or error to callbacks carrying the refresh flag.
     * For example, a pull-to-refresh with lastTimestamp 0 still takes the since path, with since
     * equal to 0.
     */
    public final void loadDonators(boolean refresh) {
        if (loading.getAndSet(true)) {
            return;
        }
        if (!canUpdateUi()) {
            // Without this reset the flag would stay true and block every later load.
            loading.set(false);
            return;
        }

        if (refresh) {
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            }
            hasMore = true;
        }

        // Copied once, so a change to the field during the async query does not affect this
        // request.
        long since = lastTimestamp;

        // Nothing loaded yet: start with the paged load
        if (since <= 0 && !refresh) {
            loadNextPage();
            return;
        }

        DonatorsRepository repo = repository;
        CacheSinceCallable query = new CacheSinceCallable(repo, since);
        Single source = Single.fromCallable(query).subscribeOn(Schedulers.io());
        DonatorsMapper mapper = new DonatorsMapper(repo, 1);
        Scheduler resultScheduler = AndroidSchedulers.mainThread();
        DonatorsResultCallback onSuccess = new DonatorsResultCallback(this, refresh, 0);
        DonatorsResultCallback onError = new DonatorsResultCallback(this, refresh, 1);
        // The subscription is added to disposables below, so onDestroy cancels it if it is still
        // running.
        Disposable observer = source.flatMap(mapper).observeOn(resultScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            ScheduledObserver scheduledObserver = new ScheduledObserver(observer, resultScheduler);
            Objects.requireNonNull(scheduledObserver, "observer is null");
            try {
                source.subscribe(new MappingObserver(scheduledObserver, mapper, 0));
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                com.bumptech.glide.c_2.z(e);
                Throwable failure = new NullPointerException("subscribeActual failed");
                failure.initCause(e);
                throw failure;
            }
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Failures.wrap(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    /**
     * Uses the current item count as the page offset. For example, with 40 items loaded, both the
     * query and the loader start at 40. It does not touch the loading flag; loadDonators sets that
     * before calling here.
     */
    public final void loadNextPage() {
        DonatorsRepository repo = repository;
        int size = items.size();
        PageCallable query = new PageCallable(repo, size, 0);
        Single pageSource = Single.fromCallable(query).subscribeOn(Schedulers.io());
        DonatorsPageLoader pageLoader = new DonatorsPageLoader(repo, size);
        Single source = pageSource.flatMap(pageLoader);
        // Route the page through the cache writer while the cache is not up to date
        if (!repo.ready.get()) {
            CacheListener cacheListener = new CacheListener(source, 8);
            Single deferred = Single.defer(cacheListener);
            Completable cacheWriter = repo.donators;
            source = deferred.delaySubscription(cacheWriter);
        }
        Scheduler resultScheduler = AndroidSchedulers.mainThread();
        DonatorsResultHandler onSuccess = new DonatorsResultHandler(this);
        DonatorsLoadCallback onError = new DonatorsLoadCallback(this, 1);
        // Results arrive on the main thread, and the subscription is tracked for disposal in
        // onDestroy.
        Disposable observer = source.observeOn(resultScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new ScheduledObserver(observer, resultScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Failures.wrap(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    /**
     * Reads isRefreshing before stopping the spinner, so the scroll-to-top and highlight flash
     * happen only after a visible refresh. loading is cleared even when the UI is gone, so later
     * loads are not blocked.
     */
    public final void finishRefresh() {
        updateEmptyState();
        if (binding != null && canUpdateUi()) {
            boolean wasRefreshing = ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing();
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            if (wasRefreshing && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
                highlightAnimator.start();
            }
        }

        loading.set(false);
    }

    /**
     * Skips null entries, entries with empty names, and names already in seenIds. Because
     * seenIds.add returns false on a second sighting, duplicates inside one batch are also
     * dropped. For example, if items holds A and the batch is [A, B, B, null], unique becomes [B].
     * atTop prepends and can scroll to the top; otherwise the batch is appended, so 10 items plus
     * 3 new ones notify range (10, 3).
     */
    public final void addDonators(List donators, boolean atTop, boolean scrollToTop) {
        if (!canUpdateUi() || donators.isEmpty()) return;

        ArrayList unique = new ArrayList<>();

        Iterator iterator = donators.iterator();
        while (iterator.hasNext()) {
            DonatorEntry item = (DonatorEntry) iterator.next();

            if (item != null && !TextUtils.isEmpty(item.name)) {
                if (seenIds.add(item.name)) {
                    unique.add(item);
                }
            }
        }

        // Returning here when every entry was filtered out avoids an empty notify and leaves
        // lastTimestamp unchanged.
        if (unique.isEmpty()) return;

        if (atTop) {
            items.addAll(0, unique);
            adapter.notifyItemRangeInserted(0, unique.size());
            if (scrollToTop && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        } else {
            int start = items.size();
            items.addAll(unique);
            adapter.notifyItemRangeInserted(start, unique.size());
        }

        if (!unique.isEmpty()) {
            // Keeps the larger of the stored value and the amount field of the first newly added
            // entry.
            lastTimestamp = Math.max(
                    lastTimestamp,
                    ((DonatorEntry) unique.get(0)).amount
            );
        }
    }

    /**
     * Shows exactly one of the empty view or the list, based on whether items is empty.
     */
    public final void updateEmptyState() {
        if (binding == null || !canUpdateUi()) return;

        boolean isEmpty = items.isEmpty();

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * At TRIM_MEMORY_COMPLETE it clears the list and seenIds, notifies removal using the size
     * captured before the clear, and resets hasMore and needsRefresh. Because COMPLETE is above
     * MODERATE, the cache-trimming branch also runs at that level.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_COMPLETE) {
            int size = items.size();
            items.clear();
            seenIds.clear();

            if (adapter != null && size > 0) {
                adapter.notifyItemRangeRemoved(0, size);
            }

            updateEmptyState();

            hasMore = true;
            needsRefresh = true;
        }

        if (repository != null) {
            if (level >= TRIM_MEMORY_MODERATE) {
                DonatorsCacheManager cache
                        = repository.cache;

                // Turns off cache persistence under memory pressure. onResume turns it back on.
                cache.persistDisabled.set(true);

                ReentrantReadWriteLock.WriteLock l
                        = cache.writeLock;

                // Locked before the try so that unlock in finally runs only after a successful
                // lock.
                l.lock();

                try {
                    // Keep only the first entries of the in-memory cache
                    int max = 30;
                    // Truncates the in-memory cache to its first 30 entries. For example, 45
                    // entries lose 15, and donatorCount becomes 30.
                    if (cache.donators.size() > max) {
                        List tail
                                = cache.donators.subList(
                                max,
                                cache.donators.size()
                        );
                        // Keys are removed from donatorIds before tail.clear(). Clearing the
                        // subList view removes those entries from the backing list and leaves the
                        // view empty.
                        for (DonatorsCacheEntry freeze : (List<DonatorsCacheEntry>) tail) {
                            if (freeze != null)
                                cache.donatorIds.remove(freeze.key);
                        }

                        tail.clear();
                        cache.donatorCount.set(
                                cache.donators.size()
                        );
                    }
                } finally {
                    l.unlock();
                }
            }
        }
    }

    /**
     * Stops any visible spinner, drops queued handler work, marks the app as not in the
     * foreground, and pauses image requests.
     */
    @Override
    public final void onPause() {
        super.onPause();

        resumed.set(false);

        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing()) {
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        }

        mainHandler.removeCallbacksAndMessages(null);

        ActivityTracker.instance.setForeground(false);

        if (glideRequests != null) {
            glideRequests.pauseRequests();
        }
    }

    /**
     * Re-enables cache persistence that onTrimMemory may have disabled, and resumes image
     * requests.
     */
    @Override
    public final void onResume() {
        super.onResume();

        resumed.set(true);

        if (repository != null)
            repository.cache.persistDisabled.set(false);

        ActivityTracker.instance.setForeground(true);

        if (glideRequests != null) {
            glideRequests.resumeRequests();
        }
    }

    /**
     * destroyed is set first, so any callback arriving during teardown fails canUpdateUi and skips
     * the UI. The recycler is detached from its adapter, listeners and layout manager before the
     * references are dropped.
     */
    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed.set(false);
        loading.set(false);

        getLifecycle().removeObserver(this);
        disposables.dispose();

        mainHandler.removeCallbacksAndMessages(null);

        highlightAnimator.cancel();

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        viewPool.clear();

        emptyView = null;
        layoutManager = null;

        if (repository != null) {
            DonatorsCacheManager cache = repository.cache;
            cache.memoryIndex.clear();
            // getAndSet(null) takes the pending flush and empties the field in one step.
            // cancel(false) lets a flush that has already started finish.
            Future pendingSave = (ScheduledFuture) cache.pendingFlush.getAndSet(null);
            if (pendingSave != null) {
                pendingSave.cancel(false);
            }
            cache.flushPending();
            cache.scheduler.shutdown();
            try {
                // Errors while writing the memory-cache snapshot are ignored so the rest of the
                // teardown still runs.
                com.bumptech.glide.d_2.C(cache.userPrefs, cache.userMemCache.snapshot());
            } catch (Exception e) {
                // best effort on shutdown
            }
            ExecutorService ioExecutor = cache.executor;
            ioExecutor.shutdown();
            try {
                // Waits up to 2 seconds for queued io work, then forces shutdown with shutdownNow.
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                // Restores the interrupt status that awaitTermination cleared.
                Thread.currentThread().interrupt();
            }
            DiskCache database = cache.mmapStore;
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e) {
                    // best effort on shutdown
                }
            }
            cache.entryQueue.clear();
            repository = null;
        }

        adapter = null;
        glideRequests = null;

        // The parent onDestroy runs last, after all of this activity's resources are released.
        super.onDestroy();
    }

    /**
     * These observer callbacks are empty; the activity's own lifecycle overrides handle pause,
     * resume and destroy.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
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

    /**
     * Assigned in onCreate and set to null in onDestroy, which is why onPause and onResume check
     * it for null.
     */
    public RequestManager glideRequests;
}
