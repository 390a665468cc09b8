/*
 * Shows a paged list of support requests to a signed-in user who passes AdminCache.isAllowed, and
 * closes at once for anyone else. onCreate builds the view binding, a SupportCache repository
 * keyed by the user id, the list, pull-to-refresh and a highlight animator, then starts the first
 * load. loadData holds the refreshing flag and either runs a cached-then-server query, when the
 * repository has a recorded newest timestamp, or falls through to loadMore, which pages from the
 * current item count. Both pipelines work on the io scheduler and deliver to callback objects on
 * the main thread, and their disposables are kept for teardown. addItems dedupes incoming rows and
 * advances the repository's timestamp marker. onDestroy releases views and shuts down the
 * repository's cache, and onTrimMemory drops the list or trims that cache.
 */
package com.chat.chinadating.Reports;

import app.listeners.AdminCache;
import app.listeners.SupportActionCallback;
import app.listeners.SupportClickListener;
import app.listeners.SupportLoadCallback;
import app.listeners.SupportRequestHolder;
import app.listeners.UiTaskRunner;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;

/* Library code (imports used only by the library code below): out of the build, see README.
import keyboard.KeyboardController;
*/
import androidx.viewbinding.ViewBindings;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import callbacks.CacheListener;
import callbacks.CommentsActivityHolder;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;


public final class SupportActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int DEFAULT_CODE = 0;
    /**
     * Parsed as ARGB, so the first pair is alpha; CLEAR_COLOR has zero alpha, so the animator
     * below fades from a faint tint to fully transparent.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#107BC863");
    public static final int CLEAR_COLOR = Color.parseColor("#00FFFFFF");

    /**
     * Started by finishRefresh after a refresh that showed the spinner, and cancelled and nulled
     * in onDestroy.
     */
    public ValueAnimator highlightAnimator;
    public databinding.ReportedPostsBinding binding;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The same list instance is handed to ReportAdapter, so every change here must be followed by
     * the matching notify call or the adapter's positions go stale.
     */
    public final ArrayList<SupportRequestHolder> items = new ArrayList<>();
    /**
     * Holds the userId of every row in items; addItems uses it to drop duplicates, and
     * onTrimMemory clears it together with items.
     */
    public final HashSet<String> seenIds = new HashSet<>();
    /**
     * Set first thing in onDestroy, so isActive turns false for any callback that arrives during
     * or after teardown.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    /**
     * Lets showToast work while not resumed; it starts true and is set true again after a full
     * memory trim.
     */
    public volatile boolean canShowToast = true;
    /**
     * Taken by loadData with getAndSet and released by finishRefresh, by onDestroy, or inside
     * loadData when the activity is no longer active.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loadingMore = new AtomicBoolean(false);
    public final RecyclerView.RecycledViewPool recycledPool = new RecyclerView.RecycledViewPool();
    public boolean firstLoad = true;
    public ReportAdapter adapter;
    public SupportCache repository;
    /**
     * Time of the last shown toast on the elapsedRealtime clock, used to space toasts at least 350
     * ms apart.
     */
    public volatile long lastToastTime = 0L;
    public LinearLayoutManager layoutManager;

    /**
     * Passed to ReportAdapter as its item listener.
     */
    public final CommentsActivityHolder itemListener = new CommentsActivityHolder((Object) this, 2);

    /**
     * These observer callbacks are empty; the Activity's own lifecycle overrides further down do
     * the work.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Without a signed-in user or admin permission the activity finishes before anything is
        // inflated, so binding and repository stay null; the later null checks, including those in
        // onDestroy, cover this path.
        if (user == null || !AdminCache.isAllowed(this)) {
            finish();
            return;
        }

        View view = getLayoutInflater().inflate(2131492907, null, false);
        // Stays 0 when all four views are found; the checks run in order and stop at the first
        // missing view, whose resource name goes into the exception.
        int missingId = 0;
        FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(view, 2131296643);
        RecyclerView recyclerView = null;
        SwipeRefreshLayout swipeRefresh = null;
        MaterialToolbar toolbar = null;
        if (fab == null) {
            missingId = 2131296643;
        } else if ((recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297122)) == null) {
            missingId = 2131297122;
        } else if ((swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, 2131297227)) == null) {
            missingId = 2131297227;
        } else if ((toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, 2131297526)) == null) {
            missingId = 2131297526;
        }
        if (missingId != 0) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        // The cast requires the layout's root to be a ConstraintLayout.
        ConstraintLayout root = (ConstraintLayout) view;
        binding = new databinding.ReportedPostsBinding(root, fab, recyclerView, swipeRefresh, toolbar);
        setContentView(root);

        // One repository per user id, used by both load paths and torn down in onDestroy.
        repository = new SupportCache(
                this,
                FirebaseFirestore.getInstance(),
                user.getUid()
        );

        getLifecycle().addObserver(this);

        Window window = getWindow();

        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        // Pick the insets controller matching the running platform version
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        KeyboardController keyboardController = new KeyboardController(window.getDecorView());
        */
        View keyboardController = window.getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : sdk >= 23 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : new WindowInsetsControllerCompat(window, keyboardController);
        }
        // Dark status bar icons, so they stay readable on the white status bar set above.
        insetsController.setAppearanceLightStatusBars(true);

        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Support Requests");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        binding.toolbar.setNavigationOnClickListener(new SupportClickListener(this, 0));

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Lets the layout manager prefetch up to 15 rows ahead.
        layoutManager.setInitialPrefetchItemCount(15);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        // With no item animator, inserted and removed rows apply immediately, without animation.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(recycledPool);
        // View type 0 may keep up to 20 recycled holders in the pool, which onDestroy empties.
        recycledPool.setMaxRecycledViews(0, 20);
        binding.recyclerView.setItemViewCacheSize(calculateOptimalCacheSize());

        binding.swipeRefresh.setOnRefreshListener(new SupportActionCallback(this, 4));
        // The pull distance, in pixels, that starts a refresh.
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.actionButton.setOnClickListener(new SupportClickListener(this, 1));

        binding.actionButton.setVisibility(View.VISIBLE);
        binding.swipeRefresh.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.VISIBLE);

        // Fades from HIGHLIGHT_COLOR to CLEAR_COLOR over 500 ms; each frame's colour goes to
        // ActivityColorAnimatorListener.
        highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_COLOR, CLEAR_COLOR);
            highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 4));

        adapter = new ReportAdapter(items, itemListener, (byte) 0);
        binding.recyclerView.setAdapter(adapter);

        // The scroll listener, built with this activity, drives paging.
        binding.recyclerView.addOnScrollListener(new PaginationScrollListener(this, 3));
        // A non-refresh load: no spinner is shown and firstLoad keeps its initial true value.
        loadData(false);
    }

    // Scales the view cache with the device's total memory
    private int calculateOptimalCacheSize() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // Converts bytes to MiB before the thresholds are compared.
            long totalMem = memInfo.totalMem / (1024 * 1024);
            int multiplier = (totalMem <= 512) ? 2 : (totalMem <= 1024) ? 3 : 4;
            return Math.min(20 * multiplier, 100);
        }
        return 20;
    }

    public final boolean isActive() {
        // False once onDestroy has begun or after finish() has been called, which guards every UI
        // update that a callback may trigger late.
        return !destroyed.get() && !isFinishing();
    }

    public final void updateEmptyView() {
        if (binding == null || !isActive()) return;
        // An empty list hides the RecyclerView; a non-empty one shows it again.
        binding.recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public final void loadData(boolean isRefresh) {
            // getAndSet makes a call a no-op while another load holds the flag; whoever wins must
            // release it, either here on an early exit or later through finishRefresh or
            // onDestroy.
            if (!refreshing.getAndSet(true)) {
                if (!isActive()) {
                    refreshing.set(false);
                    return;
                }

                // A user refresh shows the spinner and sets firstLoad back to true.
                if (isRefresh) {
                    if (binding != null) {
                        binding.swipeRefresh.setRefreshing(true);
                    }
                    firstLoad = true;
                }

                // pendingRequest holds the newest timestamp that addItems has recorded; while it
                // is null, loading falls through to loadMore instead of the cached-then-server
                // query.
                if (repository.pendingRequest.get() != null) {
                    SupportCache repo = repository;
                    CachedListCallable query = new CachedListCallable(repo, isRefresh, 3);
                    // The cached query runs on the io scheduler and its result is passed through
                    // ServerFetchFunction via flatMap; results and errors reach the two callbacks
                    // on the main thread.
                    Single source = Single.fromCallable(query).subscribeOn(Schedulers.io());
                    ServerFetchFunction fetch = new ServerFetchFunction(repo, isRefresh, 3);
                    Scheduler scheduler = AndroidSchedulers.mainThread();
                    Disposable observer = source.flatMap(fetch).observeOn(scheduler).subscribe(
                            new SupportLoadCallback(this, isRefresh, 0),
                            new SupportLoadCallback(this, isRefresh, 1));
                    /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
                    */
                    disposables.add(observer);
                    // Returning here keeps loadMore from also running, since the query above
                    // already covers the load.
                    return;
                }
                // loadMore runs while refreshing is still held, so a second loadData waits until
                // the flag is released.
                loadMore();
            }
        }

    public final void loadMore() {
        final SupportCache repo = repository;
        // The current row count is the paging offset given to both the cached query and the
        // fetcher; with 20 rows loaded, both receive 20.
        final int currentCount = items.size();
        PageLoadCall query = new PageLoadCall(repo, currentCount, 1);
        Single dbSource = Single.fromCallable(query).subscribeOn(Schedulers.io());
        SupportPageFetcher fetcher = new SupportPageFetcher(repo, currentCount, 2);
        Single finalSource = dbSource.flatMap(fetcher);

        // Chain the repository's fallback unless it is switched off
        if (!repo.ready.get()) {
            CacheListener serverFallback = new CacheListener(finalSource, 8);
            Single serverLoad = Single.defer(serverFallback);
            finalSource = serverLoad.delaySubscription(repo.initialization);
        }

        Scheduler scheduler = AndroidSchedulers.mainThread();
        // Both callbacks run on the main thread, and the disposable is kept so onDestroy can
        // cancel an unfinished page load.
        Disposable observer = finalSource.observeOn(scheduler).subscribe(
                new SupportActionCallback(this, 5),
                new SupportActionCallback(this, 6));
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            finalSource.subscribeActual(new operators.SchedulingObserver(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw errors.ErrorUtil.wrap(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    @Override
    public final void onStart(LifecycleOwner owner) {

    }

    @Override
    public final void onStop(LifecycleOwner owner) {

    }

    public final void addItems(List<SupportRequestHolder> newItems, boolean isNewData, boolean scrollToTop) {
            // Nothing happens for an empty batch or once the activity is inactive.
            if (!isActive() || newItems.isEmpty()) return;

            ArrayList<SupportRequestHolder> uniqueItems = new ArrayList<>(newItems.size());
            for (int i = 0, size = newItems.size(); i < size; i++) {
                SupportRequestHolder reportRequest = newItems.get(i);
                // HashSet.add returns false for an id already present, so at most one row per
                // userId is kept across this batch and every earlier one.
                if (seenIds.add(reportRequest.userId)) {
                    uniqueItems.add(reportRequest);
                }
            }

        if (uniqueItems.isEmpty()) return;

        // Only the first unique row's timestamp is compared with the marker, not the timestamp of
        // every row.
        final Timestamp firstTs = uniqueItems.get(0).state;

        // Keep the newest timestamp seen so far
        if (firstTs != null) {
            final SupportCache repo = repository;
            final AtomicReference<Timestamp> marker = repo.pendingRequest;

            // Compare-and-set loop: the marker moves forward only if it is null or older, and it
            // retries when another thread changed it between get and compareAndSet. With a marker
            // of T5, a firstTs of T7 replaces it, while T3 leaves it at T5.
            while (true) {
                Timestamp current = marker.get();
                if (current == null || firstTs.compareTo(current) > 0) {
                    if (marker.compareAndSet(current, firstTs)) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        // New data goes to the top and other rows go to the end; with 10 rows and 5 appended,
        // startPos is 10 and positions 10 to 14 are reported as inserted.
        final int startPos = isNewData ? 0 : items.size();
        if (isNewData) {
            items.addAll(0, uniqueItems);
        } else {
            items.addAll(uniqueItems);
        }

        if (adapter != null) {
            adapter.notifyItemRangeInserted(startPos, uniqueItems.size());
        }

        // Jumps to the top only when the caller asks for it.
        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public final void finishRefresh() {
            updateEmptyView();

            if (binding != null && isActive()) {
                SwipeRefreshLayout refreshLayout = binding.swipeRefresh;
                // Reads the spinner state before clearing it, so the scroll and highlight run only
                // after a load that showed the spinner, such as loadData(true).
                boolean wasRefreshing = refreshLayout.isRefreshing();
                refreshLayout.setRefreshing(false);

                if (wasRefreshing && binding != null && isActive() && highlightAnimator != null) {
                    try {
                        layoutManager.scrollToPositionWithOffset(0, 0);

                        // Cancelling first makes a running fade restart from the highlight colour.
                        if (highlightAnimator.isRunning()) {
                            highlightAnimator.cancel();
                        }
                        highlightAnimator.start();
                    } catch (Exception e) {}
                }
            }

            // Released last on every path, which lets the next loadData proceed.
            refreshing.set(false);
        }

    public final void finishLoading() {
        loadingMore.set(false);
        if (binding != null && isActive()) {
            binding.swipeRefresh.setRefreshing(false);
            // Re-enables the action button and stops the spinner once a page load ends.
            binding.actionButton.setEnabled(true);
        }
    }

    public final void showToast(final String message) {
        // Toasts are allowed while resumed, or while canShowToast is set, and only while the
        // activity is active.
        if ((resumed || canShowToast) && isActive()) {
            if (!isActive()) return;

            if (message != null) {
                final long now = SystemClock.elapsedRealtime();
                // Throttle on the monotonic elapsedRealtime clock: with the last toast at 1000 ms,
                // a call at 1200 is dropped and a call at 1400 is shown.
                if (now - lastToastTime >= 350) {
                    lastToastTime = now;
                    final String msg = message.toString();

                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Calls from other threads are posted to the main-thread handler; onPause
                        // and onDestroy remove pending posts, so such a toast can be dropped.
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
            // Flags are reset before anything is released, so late callbacks see an inactive
            // activity.
            destroyed.set(true);
            resumed = false;
            refreshing.set(false);

            getLifecycle().removeObserver(this);

            // clear disposes every load subscription while keeping the container usable.
            disposables.clear();

            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);

            if (highlightAnimator != null) {
                highlightAnimator.cancel();
                highlightAnimator = null;
            }

            if (binding != null) {
                // The adapter, scroll listeners and layout manager are detached from the
                // RecyclerView before the binding is dropped.
                binding.recyclerView.setAdapter(null);
                binding.recyclerView.clearOnScrollListeners();
                binding.recyclerView.setLayoutManager(null);
                binding = null;
            }

            recycledPool.clear();
            layoutManager = null;

            if (repository != null) {
                repository.flushCursors();
                repository.cursors.clear();
                repository.pendingCursors.clear();

                final SupportsCacheManager cache = repository.cacheManager;
                cache.pendingTasks.clear();

                // getAndSet(null) lets only one caller take the scheduled flush; cancel(false)
                // lets a flush that is already running finish.
                final ScheduledFuture<?> future = cache.pendingFlush.getAndSet(null);

                if (future != null) {
                    future.cancel(false);
                }

                // After the scheduled flush is cancelled, pending writes are flushed directly, and
                // then the scheduler is shut down.
                cache.flushPendingWrites();
                cache.scheduler.shutdown();

                try {
                    // Any exception from this call is ignored so teardown continues.
                    com.bumptech.glide.d_2.C(cache.userPrefs, cache.userCache.snapshot());
                } catch (Exception e) {}

                // Waits up to 2 seconds for queued io work, then forces shutdown; an interrupt
                // also forces it and restores the thread's interrupt status.
                cache.ioExecutor.shutdown();

                try {
                    if (!cache.ioExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                        cache.ioExecutor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    cache.ioExecutor.shutdownNow();
                    Thread.currentThread().interrupt();
                }

                // The disk cache is closed, with errors ignored, before the write queue is cleared
                // and the repository dropped.
                if (cache.diskCache != null) {
                    try {
                        cache.diskCache.close();
                    } catch (Exception e) {}
                }

                cache.pendingWrites.clear();
                repository = null;
            }

            adapter = null;

            // The superclass is called last, after all of this activity's resources are released.
            super.onDestroy();
        }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;

        // Stops a spinner left showing and drops queued handler work, such as pending toasts,
        // while the activity is not in front.
        if (binding != null && binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (repository != null) {
            // Clears the restoring flag that onTrimMemory sets on the cache manager.
            repository.cacheManager.restoring.set(false);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // At TRIM_MEMORY_COMPLETE the rows, the seen ids and the adapter's id map and counter are
        // all reset, and firstLoad is set so the next load starts fresh.
        if (level >= TRIM_MEMORY_COMPLETE) {
            // Drop the loaded list so it is fetched again
            int size = items.size();
            items.clear();
            seenIds.clear();

            if (adapter != null) {
                adapter.idMap.clear();
                adapter.nextId = 0L;
                // The removal is reported only when rows existed, since a zero-length range has
                // nothing to update.
                if (size > 0) {
                    adapter.notifyItemRangeRemoved(0, size);
                }
            }
            updateEmptyView();
            firstLoad = true;
            canShowToast = true;
        }

        // Levels from TRIM_MEMORY_MODERATE upward trim the cache, so a complete trim does both
        // this and the step above.
        if (repository != null && level >= TRIM_MEMORY_MODERATE) {
            // Keep only the first 30 cache entries
            final SupportsCacheManager cache = repository.cacheManager;
            // restoring stays true until the next onResume; the trim happens under the cache's
            // write lock, released in finally.
            cache.restoring.set(true);
            cache.writeLock.lock();
            try {
                if (cache.sortedSupports.size() > 30) {
                    // subList is a view, so clearing it removes those entries from sortedSupports
                    // itself; their ids leave pageIndex and seenIds first. With 45 entries,
                    // indices 30 to 44 go and totalCount becomes 30.
                    List<SupportCacheEntry> subList = cache.sortedSupports.subList(30, cache.sortedSupports.size());
                    ConcurrentHashMap<String, Integer> map = cache.pageIndex.get();
                    for (SupportCacheEntry e : subList) {
                        if (e != null) {
                            map.remove(e.supportId);
                            cache.seenIds.remove(e.supportId);
                        }
                    }
                    subList.clear();
                    cache.totalCount.set(cache.sortedSupports.size());
                }
            } finally {
                cache.writeLock.unlock();
            }
        }
    }
}
