/*
 * Shows the signed-in user's matches in a paged vertical list, with pull-to-refresh, an
 * empty-state view and a banner ad slot. onCreate binds the views, builds a MatchesPager for the
 * current user id and starts the first load. loadMatches takes a cursor path when
 * viewModel.lastCursor is set and otherwise calls loadNextPage. Both paths run the query on the
 * RxJava io scheduler and deliver on the main thread to MatchesLoadHandler or MatchesResultHandler
 * callbacks. The loading flag keeps one load in flight at a time, and seenIds keeps each item name
 * in the list at most once. onDestroy marks the activity destroyed before tearing down the pager's
 * cache and threads, and onTrimMemory drops the list or trims the cache under memory pressure.
 */
package com.chat.chinadating.Matches;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

import app.chat.handlers.ActivityTracker;

import ui.listeners.AdConfigHolder;
import ui.listeners.BannerAds;
import ui.listeners.AdLoader;

import com.google.firebase.Timestamp;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.auth.FirebaseUser;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.I_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;
import callbacks.CacheListener;
import io.reactivex.rxjava3.core.Single;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.lifecycle.DefaultLifecycleObserver;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import databinding.ActivityBinding;
import bindings.EmptyStateBinding;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import androidx.appcompat.app.ActionBar;

import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

/* Library code (imports used only by the library code below): out of the build, see README.
import errors.ErrorUtils;
*/
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.schedulers.Schedulers;



import app.screens.MatchesLoadHandler;
import app.screens.MatchesResultHandler;
import app.screens.MatchItem;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.MappingObserver;
import operators.SchedulerObserver;
*/


import actions.ActionCallback;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Listens to its own lifecycle and to memory-trim callbacks, so onTrimMemory can shrink both the
 * on-screen list and the pager cache.
 */
public final class MatchesActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    /**
     * Start and end colours for colorAnimator, which plays once after a pull-to-refresh finishes.
     */
    public static final int startColor = Color.parseColor("#107BC863");
    public static final int endColor = Color.parseColor("#00FFFFFF");

    /**
     * Glide options shared by every caller: images are cached on disk in both source and
     * transformed form and sized to 1500, and lock() freezes the instance so it can be shared.
     */
    public static final RequestOptions imageOptions = (RequestOptions) new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(1500)
            .lock();

    /**
     * Holds every load subscription so that onDestroy can cancel all of them in one dispose call.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backing list for the adapter. Only addItems and onTrimMemory change it, each followed by the
     * matching range notification.
     */
    public final ArrayList<MatchItem> items = new ArrayList<>();
    /**
     * Names already placed in the list. It is not cleared on refresh, so a refreshed page that
     * repeats a name already shown is dropped. Only a complete memory trim resets it.
     */
    public final HashSet<String> seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean toastEnabled = true;
    /**
     * Set by loadMatches with getAndSet, so a second call returns at once while a load is pending.
     * It is cleared in onRefreshComplete and onDestroy, and on the inactive early exit.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public ActivityBinding binding;
    public MatchesAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public ValueAnimator colorAnimator;

    public boolean scrollToTop = true;
    public boolean hasMore = true;
    public volatile long lastToastTime = 0;
    public com.bumptech.glide.RequestManager requestManager;
    public final I_2 itemClickListener = new I_2(this, 23);
    public MatchesPager viewModel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(2131492977, null, false);

        // bind the layout's views, reporting the first missing one
        ActivityBinding inflated = null;
        // missingId always names the view being looked up, so a break out of the block reports the
        // first required view that was not found.
        int missingId = 2131296380;
        FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131296380);
        // The labelled block stops at the first missing top-level view and leaves inflated null.
        // The empty-state children throw their own error inside the block because they are looked
        // up inside emptyStateView, not in rootView.
        bind:
        {
            if (adContainer == null) break bind;
            missingId = 2131296801;
            View emptyStateView = ViewBindings.findChildViewById(rootView, 2131296801);
            if (emptyStateView == null) break bind;
            // The three children are checked in order, and only the first missing one is reported.
            // Zero means all three were found.
            int missingChildId = 0;
            if ((ImageView) ViewBindings.findChildViewById(emptyStateView, 2131296714) == null) {
                missingChildId = 2131296714;
            } else if ((TextView) ViewBindings.findChildViewById(emptyStateView, 2131297354) == null) {
                missingChildId = 2131297354;
            } else if ((TextView) ViewBindings.findChildViewById(emptyStateView, 2131297355) == null) {
                missingChildId = 2131297355;
            }
            if (missingChildId != 0) {
                throw new NullPointerException("Missing required view with ID: "
                        .concat(emptyStateView.getResources().getResourceName(missingChildId)));
            }
            EmptyStateBinding emptyState = new EmptyStateBinding((ConstraintLayout) emptyStateView);
            missingId = 2131297128;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131297128);
            if (recyclerView == null) break bind;
            missingId = 2131297230;
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, 2131297230);
            if (swipeRefresh == null) break bind;
            missingId = 2131297528;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, 2131297528);
            if (toolbar == null) break bind;
            inflated = new ActivityBinding((ConstraintLayout) rootView, adContainer, emptyState,
                    recyclerView, swipeRefresh, toolbar, 5);
        }
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(rootView);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Without a signed-in user there is no uid for the pager, so the screen closes before
        // viewModel or any views are set up.
        if (user == null) {
            finish();
            return;
        }

        viewModel = new MatchesPager(this, FirebaseFirestore.getInstance(),
                user.getUid());

        requestManager = com.bumptech.glide.Glide.with(this);

        // Registers this activity as its own lifecycle observer. Every observer override below is
        // empty, and onDestroy removes the registration.
        getLifecycle().addObserver(this);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        Window window = getWindow();
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        // On API 30 and up the platform's insets controller is wrapped. Older versions build the
        // compat controller from the window and decor view. Either way the status bar gets dark
        // icons to suit the white background set above.
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(platformController);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        }
        insetsController.setAppearanceLightStatusBars(true);

        this.setSupportActionBar((MaterialToolbar) binding.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(R.string.matches);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(
                new ViewClickHandler(this, 23));

        // Orientation 1 is vertical, not reversed. Fifteen items are prefetched when the list is
        // nested.
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setInitialPrefetchItemCount(15);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        // View type 0 keeps up to 20 recycled holders in the shared pool.
        recycledViewPool.setMaxRecycledViews(0, 20);

        // The off-screen view cache grows with device RAM. For example, 768 MB gives multiplier 3
        // and 60 views, 4096 MB gives 4 and 80 views, and 20 is used when the ActivityManager is
        // unavailable.
        int cacheSize = 20;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long totalMB = mi.totalMem / (1024 * 1024);
            int multiplier = totalMB <= 512 ? 2 : totalMB <= 1024 ? 3 : 4;
            cacheSize = Math.min(20 * multiplier, 100);
        }
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

        ((SwipeRefreshLayout) binding.swipeRefresh)
                .setOnRefreshListener(new MatchesResultHandler(this, 1));
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        // The empty state starts hidden. updateEmptyState swaps it with the list once data or an
        // empty result arrives.
        emptyView = ((EmptyStateBinding) binding.emptyState).root;
        emptyView.setVisibility(View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((RecyclerView) binding.recyclerView).setVisibility(View.VISIBLE);

        colorAnimator = ValueAnimator.ofArgb(startColor, endColor);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(
                new ActivityColorAnimatorListener(this, 13));

        adapter = new MatchesAdapter(items, itemClickListener);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        ((RecyclerView) binding.recyclerView).addOnScrollListener(
                new PaginationScrollListener(this, 10));

        // The first load is never a refresh, so it appends and does not show the refresh spinner.
        loadMatches(false);
    }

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
     * Stops the spinner and refreshes the empty state. The list is scrolled to the top and the
     * colour flash replayed only if a pull-to-refresh was actually showing. loading is cleared
     * even when the activity is no longer active, so the guard is never left set.
     */
    public final void onRefreshComplete() {
        updateEmptyState();
        if (binding != null && isActive()) {
            boolean wasRefreshing = ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing();
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            // The second isActive check and the try block guard the scroll and animation against
            // the activity being torn down in between.
            if (wasRefreshing && binding != null && isActive()) {
                ValueAnimator anim = colorAnimator;
                if (anim != null) {
                    try {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        if (anim.isRunning()) anim.cancel();
                        anim.start();
                    } catch (Exception ignored) { }
                }
            }
        }
        loading.set(false);
    }

    /**
     * Appends a page, or inserts it at the front on refresh, after dropping names already in
     * seenIds. It also moves the pager cursor forward and notifies the adapter of only the
     * inserted range. An empty or fully duplicate page changes nothing.
     */
    public final void addItems(List<MatchItem> newItems, boolean isRefresh, boolean loadingFromCache) {
        if (!isActive() || newItems.isEmpty()) return;

        ArrayList<MatchItem> deduped = new ArrayList<>(newItems.size());
        for (int i = 0, size = newItems.size(); i < size; i++) {
            MatchItem item = newItems.get(i);
            // HashSet.add returns false for a repeat, so the first item with a given name wins.
            // This holds within one page and across pages.
            if (seenIds.add(item.name)) {
                deduped.add(item);
            }
        }
        if (deduped.isEmpty()) return;

        // Only the first new item's pageSource is used as the candidate cursor, and an item
        // without one leaves the cursor alone.
        Timestamp firstPageSource = deduped.get(0).pageSource;
        if (firstPageSource != null) {
            // keep the newest cursor; retry while the stored value is unchanged
            AtomicReference<Timestamp> cursorRef = viewModel.lastCursor;
            // Lock-free "keep the later timestamp". If the stored cursor is at 10:00, 10:05
            // replaces it and 09:55 is ignored. A failed compareAndSet is retried while the stored
            // value is unchanged, and the outer loop re-reads and compares again once another
            // thread has replaced it.
            update:
            while (true) {
                Timestamp existing = cursorRef.get();
                if (existing != null && firstPageSource.compareTo(existing) <= 0) break;
                do {
                    if (cursorRef.compareAndSet(existing, firstPageSource)) break update;
                } while (cursorRef.get() == existing);
            }
        }

        int start;
        // A refresh inserts at index 0 so new matches show above the current ones. A normal page
        // is appended at the current size, which is also the range start given to the adapter.
        if (isRefresh) {
            start = 0;
            items.addAll(0, deduped);
        } else {
            start = items.size();
            items.addAll(deduped);
        }
        if (adapter != null) adapter.notifyItemRangeInserted(start, deduped.size());
        // Items that came from cache are scrolled to the top so the start of the list is in view.
        if (loadingFromCache && layoutManager != null && isActive()){
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    /**
     * Runs one load at a time. A refresh shows the spinner and sets scrollToTop. With a stored
     * cursor the cursor path runs; otherwise loadNextPage runs. Either way the subscription is
     * added to disposables.
     */
    public final void loadMatches(boolean isRefresh) {
        // getAndSet claims the flag atomically. A call made while a load is pending returns here
        // without queuing anything.
        if (loading.getAndSet(true)) return;

        // The flag was just claimed, so it has to be released before returning, or every later
        // load would be blocked.
        if (!isActive()) {
            loading.set(false);
            return;
        }

        if (isRefresh) {
            ActivityBinding b = binding;
            if (b != null) ((SwipeRefreshLayout)
                    b.swipeRefresh).setRefreshing(true);
            scrollToTop = true;
        }

        Timestamp cursor = (Timestamp) viewModel.lastCursor.get();
        if (cursor != null) {
            // query in the background, map the result, deliver on the main thread
            MatchesPager pager = viewModel;
            CachedRangeReader query = new CachedRangeReader(pager, isRefresh);
            // Callables are run on the io scheduler, and flatMap chains the second stage there
            // before results are switched to the main thread.
            Single source = Single.fromCallable(query).subscribeOn(Schedulers.io());
            ServerFallbackFetcher mapper = new ServerFallbackFetcher(pager, isRefresh);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            // The same handler type is used twice; mode 0 handles success and mode 1 handles
            // error, and each is given the refresh flag.
            MatchesLoadHandler onSuccess = new MatchesLoadHandler(this, isRefresh, 0);
            MatchesLoadHandler onError = new MatchesLoadHandler(this, isRefresh, 1);
            Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                SchedulerObserver mainObserver = new SchedulerObserver(observer, mainScheduler);
                Objects.requireNonNull(mainObserver, "observer is null");
                try {
                    source.subscribe(new MappingObserver(mainObserver, mapper, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw ErrorUtils.wrapSubscribeError(e, "subscribeActual failed", e);
            }
            */
            disposables.add(observer);
            return;
        }
        loadNextPage();
    }

    /**
     * Loads the page that starts at the current list size, so with 40 items shown the fetch is
     * built for offset 40. Results go to MatchesResultHandler modes 2 and 3 on the main thread.
     */
    public final void loadNextPage() {
        MatchesPager pager = viewModel;
        int size = items.size();

        MatchPageLoader query = new MatchPageLoader(pager, size, 1);
        Single fetched = Single.fromCallable(query).subscribeOn(Schedulers.io());
        PageFetchMapper mapper = new PageFetchMapper(pager, size, 2);
        Single source = fetched.flatMap(mapper);
        // Until the pager cache reports ready, subscription is held back until pager.pageSource
        // signals. defer builds the inner Single at that later moment instead of now.
        if (!pager.cacheReady.get()) {
            CacheListener cacheListener = new CacheListener(source, 8);
            Single wrapped = Single.defer(cacheListener);
            source = wrapped.delaySubscription(pager.pageSource);
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        MatchesResultHandler onSuccess = new MatchesResultHandler(this, 2);
        MatchesResultHandler onError = new MatchesResultHandler(this, 3);
        Disposable observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new SchedulerObserver(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw ErrorUtils.wrapSubscribeError(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    /**
     * Shows a short toast while the screen is resumed or toasts are enabled. Calls less than 350
     * ms after the last shown toast are dropped; with the last one at 1000 ms, a call at 1200 ms
     * is skipped. Calls from other threads are posted to the main handler.
     */
    public final void showMessage(Integer msgId) {
        if ((resumed || toastEnabled) && isActive()) {
            if (isActive()) {
                long now = SystemClock.elapsedRealtime();
                if (now - lastToastTime < 350) return;
                // The time is recorded before the toast is shown or posted, so a burst of calls
                // from several threads still yields one toast.
                lastToastTime = now;
                String msg = getString(msgId);
                if (Looper.myLooper() == Looper.getMainLooper())
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                else handler.post(new ActionCallback(28, this, msg));
            }
        }
    }

    /**
     * Shows the empty view only when the list has no items, and hides the RecyclerView at the same
     * time.
     */
    public final void updateEmptyState() {
        if (binding != null && isActive()) {
            boolean empty = items.isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Stops the refresh spinner and pending main-thread posts, and pauses Glide requests while the
     * screen is not in front.
     */
    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        ActivityBinding b = binding;
        if (b != null && ((SwipeRefreshLayout) b.swipeRefresh).isRefreshing()) {
            ((SwipeRefreshLayout) b.swipeRefresh).setRefreshing(false);
        }
        // Also drops toasts posted by showMessage that have not yet run.
        handler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        if (requestManager != null) requestManager.pauseRequests();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (viewModel != null) {
            // Re-enables cache writes that onTrimMemory may have suppressed.
            viewModel.cache.writesSuppressed.set(false);
        }
        ActivityTracker.instance.setForeground(true);
        if (requestManager != null) requestManager.resumeRequests();

        AdLoader adLoader = AdConfigHolder.loader;
        MatchesCacheManager cache = viewModel.cache;
        adLoader.load(this, cache.firestore, cache.userId, null);
        AdLoader bannerLoader = AdConfigHolder.loader;
        // No banner when ad-free or suppressed. Otherwise nextInt(1) is always 0, so the banner
        // always shows, and when throttled nextInt(2) shows it about half the time.
        if (!bannerLoader.isAdFree() && !bannerLoader.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(bannerLoader.isThrottled() ? 2 : 1) == 0) {
            BannerAds.show(this,
                    (FrameLayout) binding.adContainer);
        }
    }

    @Override
    public final void onDestroy() {
        // Set before anything else, so every callback that checks isActive stops touching views
        // that are being released below.
        destroyed.set(true);
        resumed = false;
        loading.set(false);
        getLifecycle().removeObserver(this);
        // Cancels pending load chains so their handlers do not run after the views are gone.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        // Detaching the adapter, listeners and layout manager lets the RecyclerView drop its
        // references to this activity.
        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }
        recycledViewPool.clear();

        emptyView = null;
        layoutManager = null;

        // Cache teardown order: pending work is cleared, the scheduled task is cancelled without
        // interrupting it, pending writes are flushed, and only then are the scheduler and
        // executor shut down.
        if (viewModel != null) {
            viewModel.flushCursors();
            viewModel.pageTimes.clear();
            viewModel.pageKeys.clear();
            MatchesCacheManager cache = viewModel.cache;
            cache.pendingTasks.clear();
            ScheduledFuture<?> future = (ScheduledFuture<?>) cache.scheduledFuture.getAndSet(null);
            if (future != null) {
                future.cancel(false);
            }
            cache.flushPending();
            cache.scheduler.shutdown();
            try {
                // Any exception from this call is swallowed so the rest of the teardown still
                // runs.
                com.bumptech.glide.d_2.C(cache.userPrefs, cache.userCache.snapshot());
            } catch (Exception ignored) {}
            cache.executor.shutdown();
            try {
                // Gives queued cache work up to two seconds to finish before forcing shutdown. An
                // interrupt while waiting also forces it and restores the thread's interrupt flag.
                if (!cache.executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    cache.executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                cache.executor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            if (cache.diskCache != null) {
                try { cache.diskCache.close(); } catch (Exception ignored) {}
            }
            cache.pendingQueue.clear();
            viewModel = null;
        }

        adapter = null;
        requestManager = null;
        super.onDestroy();
    }
    /**
     * At TRIM_MEMORY_COMPLETE the on-screen list, seenIds and the adapter's stable ids are reset.
     * At TRIM_MEMORY_MODERATE and above, cache writes are suppressed until onResume and the cached
     * matches are cut to the first 30.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_COMPLETE) {
            int size = items.size();
            items.clear();
            seenIds.clear();
            if (adapter != null) {
                adapter.stableIds.clear();
                adapter.nextStableId = 0L;
                // The removal size is taken before clearing so the adapter gets the old count. A
                // list that was already empty sends no notification.
                if (size > 0) adapter.notifyItemRangeRemoved(0, size);
            }
            updateEmptyState();
            scrollToTop = true;
            toastEnabled = true;
        }

        if (viewModel != null && level >= TRIM_MEMORY_MODERATE) {
            MatchesCacheManager cache = viewModel.cache;
            cache.writesSuppressed.set(true);
            // All cache trimming runs under writeLock so the list, index, seenIds and listSize
            // change together.
            cache.writeLock.lock();
            try {
                int listSize = cache.matches.size();
                // With 45 cached entries, the sublist covers 30 to 44. Each of its 15 keys is
                // removed from the index map and seenIds, then clearing the sublist removes those
                // entries from the backing list, and listSize becomes 30.
                if (listSize > 30) {
                    List<MatchesCacheEntry> subList =
                            cache.matches.subList(30, listSize);
                    ConcurrentHashMap<?, ?> idx =
                            (ConcurrentHashMap<?, ?>) cache.indexRef.get();
                    for (MatchesCacheEntry entry : subList) {
                        if (entry != null) {
                            idx.remove(entry.key);
                            cache.seenIds.remove(entry.key);
                        }
                    }
                    subList.clear();
                    cache.listSize.set(cache.matches.size());
                }
            } finally {
                cache.writeLock.unlock();
            }
        }
    }

}
