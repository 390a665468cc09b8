/*
 * Shows the signed-in user's visit entries as a paged, pull-to-refresh list. onCreate binds and
 * checks the views and finishes at once when no Firebase user is signed in. Otherwise it builds a
 * repository keyed on that user's uid, wires the RecyclerView, swipe layout and scroll listener,
 * and starts the first load. Loads run as RxJava Singles on the io scheduler and report back on
 * the main thread. The loading flag blocks overlapping loads until onRefreshFinished clears it.
 * Entries go into the shared visitors list, which seenIds keeps free of duplicate ids;
 * onTrimMemory and onDestroy release the list, the cache and the executors.
 */
package com.chat.chinadating.Visitors;

import app.listeners.ViewClickHandler;
import app.listeners.PaginationScrollListener;

import app.chat.handlers.ActivityTracker;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.BannerAds;

import com.google.firebase.Timestamp;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;


import android.animation.ValueAnimator;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;
import io.reactivex.rxjava3.core.Single;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import databinding.ActivityBinding;
import bindings.EmptyStateBinding;

import androidx.appcompat.app.ActionBar;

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

import visitor.RefreshCallback;
import visits.VisitItem;
import visitor.VisitorsCallback;

import androidx.appcompat.app.AppCompatActivity;

public final class VisitorsActivity
        extends AppCompatActivity
        implements DefaultLifecycleObserver, ComponentCallbacks2 {

    /**
     * Start and end colours of the highlight animation that onRefreshFinished plays after a
     * pull-to-refresh.
     */
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#107BC863");
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00FFFFFF");
    /**
     * One shared Glide option set: every cache layer, images overridden to 1500 pixels. lock()
     * makes the options immutable, so code that shares the static instance cannot change it for
     * other users.
     */
    public static final RequestOptions REQUEST_OPTIONS = (RequestOptions) 
        ((RequestOptions) 
            ((RequestOptions) new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL))
            .override(1500))
        .lock();

    /**
     * Holds every Rx subscription made by loadVisitors and loadMore; onDestroy disposes them so
     * results cannot reach a torn-down activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Main-looper handler that showToast uses to post toasts from other threads; onPause and
     * onDestroy drop all of its pending posts.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ActivityBinding binding;
    public VisitorsRepository repository;
    public VisitorsAdapter adapter;
    public com.bumptech.glide.RequestManager glideManager;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyLayout;
    public ValueAnimator colorAnimator;

    /**
     * Backing list shared with the adapter, so each change here needs a matching notify call at
     * the same positions.
     */
    public final ArrayList<VisitItem> visitors = new ArrayList<>();
    /**
     * Ids already in visitors; addVisitors drops any incoming item whose id is here, and it is
     * always cleared together with visitors.
     */
    public final HashSet<String> seenIds = new HashSet<>();

    /**
     * Set first in onDestroy so that isActive turns false before any later callback runs.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * showToast stays silent only when both flags are false, that is when the activity is paused
     * and toasts are turned off.
     */
    public volatile boolean resumed      = false;
    public volatile boolean toastsEnabled = true;

    /**
     * True while a load is in flight; loadVisitors claims it with getAndSet, and onRefreshFinished
     * or onDestroy releases it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    /**
     * Set again on every refresh and after a complete memory trim.
     */
    public boolean freshLoad = true;
    public boolean hasMore = true;
    /**
     * Time of the last toast shown, in elapsedRealtime milliseconds, used for showToast's 350 ms
     * throttle.
     */
    public volatile long lastToastTime = 0L;

    public final app.holder.TypedHolder itemClickListener =
        new app.holder.TypedHolder(this, 5);

    // ─────────────────────────────────────────────────────────────────────────
    // lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and not attached; the root becomes the content view only after
        // every required child is found.
        View root = getLayoutInflater().inflate(2131493098, null, false);
        ActivityBinding applier = null;
        int missingId;
        // Each step stores its id in missingId before the lookup, so a break leaves applier null
        // and the error after the block names the view that was not found.
        bind: {
            missingId = 2131296384;
            FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(root, 2131296384);
            if (adContainer == null) break bind;
            missingId = 2131296815;
            View emptyRoot = ViewBindings.findChildViewById(root, 2131296815);
            if (emptyRoot == null) break bind;
            // children of the empty-state layout are reported against that layout
            int missingChildId = 0;
            // The children are checked in this order and the first one not found is reported. The
            // code throws here rather than breaking, because the id belongs to the empty-state
            // layout and not to root.
            if ((ImageView) ViewBindings.findChildViewById(emptyRoot, 2131296761) == null) {
                missingChildId = 2131296761;
            } else if ((TextView) ViewBindings.findChildViewById(emptyRoot, 2131297489) == null) {
                missingChildId = 2131297489;
            } else if ((TextView) ViewBindings.findChildViewById(emptyRoot, 2131297490) == null) {
                missingChildId = 2131297490;
            }
            if (missingChildId != 0) {
                throw new NullPointerException("Missing required view with ID: "
                    .concat(emptyRoot.getResources().getResourceName(missingChildId)));
            }
            EmptyStateBinding emptyState =
                new EmptyStateBinding((ConstraintLayout) emptyRoot);
            missingId = 2131297128;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, 2131297128);
            if (recyclerView == null) break bind;
            missingId = 2131297233;
            SwipeRefreshLayout swipeRefresh =
                (SwipeRefreshLayout) ViewBindings.findChildViewById(root, 2131297233);
            if (swipeRefresh == null) break bind;
            missingId = 2131297529;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, 2131297529);
            if (toolbar == null) break bind;
            applier = new ActivityBinding((ConstraintLayout) root, adContainer,
                emptyState, recyclerView, swipeRefresh, toolbar, 11);
        }
        if (applier == null) {
            throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
        }

        binding = applier;
        setContentView((ConstraintLayout) root);

        com.google.firebase.auth.FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, the rest of setup is skipped and repository stays null, which
        // onDestroy's null check allows for.
        if (fbUser == null) {
            finish();
            return;
        }

        repository   = new VisitorsRepository(this,
            FirebaseFirestore.getInstance(), fbUser.getUid());
        glideManager = com.bumptech.glide.Glide.with(this);

        // Registers the activity as its own lifecycle observer, though its observer callbacks are
        // empty; onDestroy removes it again.
        getLifecycle().addObserver(this);
        getWindow().setStatusBarColor(
            ContextCompat.getColor(this, android.R.color.white));

        Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 keyboardController = new c0(getWindow().getDecorView());
        */
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat controller;
        // On API 30 and above the platform insets controller is wrapped; older builds use the
        // compat controller built from the window and decor view. Both then ask for dark
        // status-bar icons, to suit the white status bar set just above.
        if (sdk >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(insetsController);
            controller = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.c = window;
            */
        } else {
            controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        }
        controller.setAppearanceLightStatusBars(true);

        setSupportActionBar((MaterialToolbar) binding.toolbar);

        ActionBar dr = getSupportActionBar();
        if (dr != null) {
            dr.setTitle(R.string.options_visitors);
            dr.setDisplayHomeAsUpEnabled(true);
        }
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(
            new ViewClickHandler(this, 10));

        // Vertical, not reversed, and prefetches 15 items when nested prefetch applies.
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setInitialPrefetchItemCount(15);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        // Keeps up to 20 recycled views of view type 0 in the pool.
        recycledViewPool.setMaxRecycledViews(0, 20);

        // view cache grows with device RAM, capped at 100
        int cacheSize = 20;
        android.app.ActivityManager am = (android.app.ActivityManager)
            getSystemService(android.content.Context.ACTIVITY_SERVICE);
        if (am != null) {
            android.app.ActivityManager.MemoryInfo info =
                new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Total RAM in MB picks the multiplier. For example, 768 MB takes the middle branch,
            // giving 20 × 3 = 60. Above 1024 MB gives 80, and 512 MB or less gives 40. When no
            // ActivityManager is returned, the size stays at 20.
            long totalMb = info.totalMem / 1048576L;
            cacheSize = 20 * (totalMb <= 512 ? 2 : totalMb <= 1024 ? 3 : 4);
        }
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(Math.min(cacheSize, 100));

        ((SwipeRefreshLayout) binding.swipeRefresh)
            .setOnRefreshListener(new VisitorsCallback(this, 1));
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        // The empty-state view starts hidden and the list shown until updateEmptyState runs after
        // a load.
        emptyLayout = ((EmptyStateBinding) binding.emptyState).root;
        emptyLayout.setVisibility(View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((RecyclerView) binding.recyclerView).setVisibility(View.VISIBLE);

        // Runs an ARGB fade from HIGHLIGHT_COLOR to fully transparent over 500 ms, and each
        // frame's value goes to the update listener.
        colorAnimator = ValueAnimator.ofArgb(HIGHLIGHT_COLOR, TRANSPARENT_COLOR);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(
            new app.listeners.ActivityColorAnimatorListener(this, 5));

        // The adapter receives the same visitors list, not a copy made here.
        adapter = new VisitorsAdapter(visitors, itemClickListener);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        ((RecyclerView) binding.recyclerView).addOnScrollListener(
            new PaginationScrollListener(this, 4));

        // First load, run as a non-refresh load: it takes the cached path only if lastKey is
        // already set, and otherwise goes through loadMore.
        loadVisitors(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        VisitorsRepository _repo = repository;
        // Allows cache writes again after onTrimMemory turned them off.
        if (_repo != null) _repo.cache.suppressWrites.set(false);
        ActivityTracker.instance.setForeground(true);
        com.bumptech.glide.RequestManager gm = glideManager;
        if (gm != null) gm.resumeRequests();
        AdConfigHolder.loader.load(
            this, repository.cache.firestore, repository.cache.ownerId, null);
        AdLoader ads = AdConfigHolder.loader;
        // nextInt(1) is always 0, so an eligible banner always shows when not throttled. When
        // throttled, nextInt(2) gives 0 about half the time.
        if (!ads.isAdFree() && !ads.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(
                    ads.isThrottled() ? 2 : 1) == 0) {
            BannerAds.show(this,
                (FrameLayout) binding.adContainer);
        }
    }

    /**
     * Empty observer callbacks; the Activity overrides of onResume, onPause and onDestroy do the
     * real work.
     */
    @Override public final void onResume(LifecycleOwner owner) {}
    @Override public final void onPause(LifecycleOwner owner) {}
    @Override public final void onStart(LifecycleOwner owner) {}
    @Override public final void onStop(LifecycleOwner owner) {}
    @Override public final void onCreate(LifecycleOwner owner) {}
    @Override public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            // Stops a spinner that is still running, so it is not left showing when the user comes
            // back.
            if (swipe.isRefreshing()) swipe.setRefreshing(false);
        }
        // Drops queued toast posts so none appear while the activity is in the background.
        handler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        com.bumptech.glide.RequestManager gm = glideManager;
        if (gm != null) gm.pauseRequests();
    }

    @Override
    public final void onDestroy() {
        // The flags are cleared before anything is released, so callbacks racing with teardown see
        // isActive false and return early.
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        getLifecycle().removeObserver(this);

        // Disposing before the views are detached stops pending results from touching a binding
        // that is about to be nulled.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        recycledViewPool.clear();
        emptyLayout   = null;
        layoutManager = null;

        VisitorsRepository _repo = repository;
        if (_repo != null) {
            // Cursors are persisted before the page timestamps and pending cursors are cleared.
            _repo.persistCursors();
            _repo.pageTimestamps.clear();
            _repo.pendingCursors.clear();
            VisitorsCacheManager cm = _repo.cache;
            cm.pendingTasks.clear();
            ScheduledFuture<?> pending =
                (ScheduledFuture<?>) cm.pendingFlush.getAndSet(null);
            // cancel(false) lets a flush that is already running finish rather than interrupting
            // it.
            if (pending != null) pending.cancel(false);
            // The queue is drained before the scheduler shuts down.
            cm.drainQueue();
            cm.scheduler.shutdown();
            try {
                com.bumptech.glide.d_2.C(
                    cm.userPrefs, cm.userCache.snapshot());
            } catch (Exception ignored) {}
            cm.ioExecutor.shutdown();
            try {
                // Gives queued io work up to 2 seconds to finish, then forces shutdown.
                if (!cm.ioExecutor.awaitTermination(2, TimeUnit.SECONDS))
                    cm.ioExecutor.shutdownNow();
            } catch (InterruptedException e) {
                cm.ioExecutor.shutdownNow();
                // Restores the interrupt status that awaitTermination cleared when it threw.
                Thread.currentThread().interrupt();
            }
            if (cm.mmapStore != null) {
                try { cm.mmapStore.close(); } catch (Exception ignored) {}
            }
            cm.writeQueue.clear();
            repository = null;
        }

        adapter      = null;
        glideManager = null;
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_COMPLETE is above TRIM_MEMORY_MODERATE, so at that level this block and the
        // cache trim below both run.
        if (level >= TRIM_MEMORY_COMPLETE) {
            // The size is read before the clear so the removal notification covers exactly the
            // rows the adapter held.
            int size = visitors.size();
            visitors.clear();
            seenIds.clear();
            if (adapter != null) {
                // Stable ids restart at 0 because the list is now empty.
                adapter.stableIds.clear();
                adapter.nextId = 0L;
                if (size > 0) adapter.notifyItemRangeRemoved(0, size);
            }
            updateEmptyState();
            freshLoad     = true;
            toastsEnabled = true;
        }

        VisitorsRepository _repo = repository;
        if (_repo != null && level >= TRIM_MEMORY_MODERATE) {
            VisitorsCacheManager cm = _repo.cache;
            // Cache writes stay off until the next onResume turns them back on.
            cm.suppressWrites.set(true);
            cm.writeLock.lock();
            try {
                // keep only the first 30 cached entries
                if (cm.visitors.size() > 30) {
                    List<VisitorCacheEntry> old =
                        cm.visitors.subList(30, cm.visitors.size());
                    ConcurrentHashMap<String, VisitorCacheEntry> idx =
                        (ConcurrentHashMap) cm.index.get();
                    for (VisitorCacheEntry e : old) {
                        if (e != null) {
                            idx.remove(e.key);
                            cm.seenIds.remove(e.key);
                        }
                    }
                    old.clear();
                    cm.totalCount.set(cm.visitors.size());
                }
            } finally {
                cm.writeLock.unlock();
            }
        }
    }

    public final void loadVisitors(boolean isRefresh) {
        // getAndSet lets only one load run at a time. A caller that finds a load already running
        // returns without touching the flag, which the running load still owns.
        if (loading.getAndSet(true)) return;
        if (!isActive()) { loading.set(false); return; }

        if (isRefresh) {
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            freshLoad = true;
        }

        // Once some entry's timestamp is known, the load reads through the cached-visits reader
        // and then ServerFallback. With no key yet, it falls back to loadMore, even on a refresh.
        Timestamp last = (Timestamp) repository.lastKey.get();
        if (last != null) {
            VisitorsRepository repo = repository;
            CachedVisitsReader query = new CachedVisitsReader(repo, isRefresh);
            Single source = Single.fromCallable(query).subscribeOn(Schedulers.io());
            ServerFallback mapper = new ServerFallback(repo, isRefresh);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            // Flag value 0 handles success and 1 handles error; both run on the main thread.
            RefreshCallback onSuccess = new RefreshCallback(this, isRefresh, 0);
            RefreshCallback onError = new RefreshCallback(this, isRefresh, 1);
            Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            // subscribe: query, map the result, deliver on the main scheduler
            try {
                v5.i_2 scheduledObserver = new v5.i_2(observer, mainScheduler);
                Objects.requireNonNull(scheduledObserver, "observer is null");
                try {
                    source.b(new v5.g_2(scheduledObserver, mapper, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    NullPointerException npe =
                        new NullPointerException("subscribeActual failed");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw j1.d_2.g(e, "subscribeActual failed", e);
            }
            */
            disposables.add(observer);
        } else {
            loadMore();
        }
    }

    /**
     * Does not take the loading flag itself; loadVisitors calls it only after claiming that flag.
     */
    public final void loadMore() {
        VisitorsRepository repo = repository;
        // The current list size is the offset for both the fetch and the result handler.
        int size = visitors.size();
        PageFetcher query = new PageFetcher(repo, size, 1);
        Single fetched = Single.fromCallable(query).subscribeOn(Schedulers.io());
        PageResultHandler mapper = new PageResultHandler(repo, size, 2);
        Single source = fetched.flatMap(mapper);
        // Until the repository reports restored, Single.defer calls the CacheListener supplier
        // only at subscription time. delaySubscription holds that subscription back until
        // repo.feed signals.
        if (!repo.restored.get()) {
            CacheListener deferred = new CacheListener(source, 8);
            Single wrapped = Single.defer(deferred);
            source = wrapped.delaySubscription(repo.feed);
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        VisitorsCallback onSuccess = new VisitorsCallback(this, 2);
        VisitorsCallback onError = new VisitorsCallback(this, 3);
        Disposable observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.b(new v5.i_2(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.d_2.g(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    public final void addVisitors(List<VisitItem> newVisitors,
            boolean atTop, boolean scrollToTop) {
        // Nothing happens after teardown or for an empty batch.
        if (!isActive() || newVisitors.isEmpty()) return;

        ArrayList<VisitItem> toAdd =
            new ArrayList<>(newVisitors.size());
        for (int i = 0, s = newVisitors.size(); i < s; i++) {
            VisitItem v = newVisitors.get(i);
            // For example, 5 incoming items with 2 ids already seen give 3 items to add, and the
            // adapter is told of 3 inserted rows.
            if (seenIds.add(v.id)) toAdd.add(v);
        }
        if (toAdd.isEmpty()) return;

        // move the newest-seen key forward only, never back
        Timestamp candidate = toAdd.get(0).timestamp;
        if (candidate != null) {
            AtomicReference lastKey = repository.lastKey;
            while (true) {
                Timestamp prev = (Timestamp) lastKey.get();
                // For example, with prev at 100, a candidate of 90 stops here; a candidate of 120
                // is stored. A failed compareAndSet means another thread changed the key, so the
                // loop reads it again.
                if (prev != null && candidate.compareTo(prev) <= 0) break;
                if (lastKey.compareAndSet(prev, candidate)) break;
            }
        }

        // The insert position is taken before the list grows, so the range notification matches
        // the new rows.
        int insertAt = atTop ? 0 : visitors.size();
        if (atTop) visitors.addAll(0, toAdd);
        else       visitors.addAll(toAdd);

        if (adapter != null) adapter.notifyItemRangeInserted(insertAt, toAdd.size());

        // Scrolling is checked against isActive again because the layout manager is nulled in
        // onDestroy.
        if (scrollToTop && layoutManager != null && isActive())
            layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void onRefreshFinished() {
        updateEmptyState();
        if (binding != null && isActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            // The highlight plays only when a pull-to-refresh spinner was showing, not after a
            // plain page load.
            boolean wasRefreshing = swipe.isRefreshing();
            swipe.setRefreshing(false);
            if (wasRefreshing && binding != null && isActive()
                    && colorAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    // Cancelling first makes the fade restart from the highlight colour;
                    // exceptions from the scroll or the animation are ignored.
                    if (colorAnimator.isRunning()) colorAnimator.cancel();
                    colorAnimator.start();
                } catch (Exception ignored) {}
            }
        }
        // Cleared even when the activity is inactive, so the flag never stays stuck.
        loading.set(false);
    }

    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;
        boolean empty = visitors.isEmpty();
        // Only the RecyclerView and the empty layout swap; the swipe layout stays visible.
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public final void showToast(Integer messageRes) {
        if (!resumed && !toastsEnabled) return;
        if (!isActive()) return;
        if (!isActive()) return;
        long now = SystemClock.elapsedRealtime();
        // For example, if the last toast was at 1000 ms and now is 1200 ms, the 200 ms gap is
        // under 350 and this toast is dropped. The time is updated only when a toast is shown.
        if (now - lastToastTime < 350) return;
        lastToastTime = now;
        String msg = getString(messageRes);
        // Toasts are shown directly on the main thread; from any other thread they are posted
        // through the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(
                new app.listeners.UiTaskRunner(23, this, msg));
        }
    }
}
