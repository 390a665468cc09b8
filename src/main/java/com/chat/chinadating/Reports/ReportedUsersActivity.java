/*
 * Shows admins a paged, pull-to-refresh list of reported users and tears down the cache machinery
 * behind it. onCreate lets in only a signed-in user who passes AdminCache.isAllowed, then builds a
 * ReportCache for that uid and a RecyclerView whose adapter reads the shared items list. loadItems
 * and loadMore build RxJava Singles that run on the io scheduler and report back on the main
 * thread. Results go through appendItems, which drops user ids already seen and moves the newest
 * timestamp forward as the paging cursor in loader.pendingRequest. The atomic loading flag allows
 * only one load at a time, and destroyed makes late callbacks stop. Memory-trim and destroy
 * callbacks shrink or shut down the cache manager's lists, executors and disk store.
 */
package com.chat.chinadating.Reports;

import app.listeners.ReportedUserHolder;
import app.listeners.ReportedUsersCallback;
import app.listeners.ReportedUsersTask;
import app.listeners.ReportedUsersClickListener;
import app.listeners.PaginationScrollListener;
import app.listeners.UiTaskRunner;
import app.listeners.ActivityColorAnimatorListener;

import app.chat.handlers.AccountBinding;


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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.DiskCache;
import app.listeners.AdminCache;
import callbacks.CacheListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.Timestamp;
import databinding.ReportedCommentsBinding;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Completable;

/* Library code (imports used only by the library code below): out of the build, see README.
import errors.Errors;
*/
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.core.Single;



import io.reactivex.rxjava3.disposables.CompositeDisposable;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.ObserveOnObserver;
import operators.ResumeOnErrorObserver;
*/
import io.reactivex.rxjava3.disposables.Disposable;


import io.reactivex.rxjava3.schedulers.Schedulers;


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


@SuppressWarnings({"deprecation", "unchecked"})
public final class ReportedUsersActivity
        extends AppCompatActivity
        implements androidx.lifecycle.DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int DEFAULT_CODE = 0;
    // The refresh highlight animates from this color to HIGHLIGHT_END_COLOR over 500 ms in
    // finishRefresh.
    public static final int  HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int  HIGHLIGHT_END_COLOR =  Color.parseColor("#00FFFFFF");
    // lock() freezes these Glide options, so a shared static instance cannot be changed later; the
    // 1500 value is the load timeout in milliseconds.
    public static final RequestOptions REQUEST_OPTIONS =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .timeout(1500)
                    .lock();

    // Setup
    public ReportedCommentsBinding binding;
    public com.bumptech.glide.RequestManager glideRequests;
    // Every load subscription is added here, so onDestroy's clear() disposes any that are still
    // running and their callbacks never reach a destroyed activity.
    public final CompositeDisposable disposables = new CompositeDisposable();

    public final Handler handler = new Handler(Looper.getMainLooper());

    // The same list object is handed to ReportAdapter, so every change here must be followed by
    // the matching adapter notify call.
    public final ArrayList<ReportedUserHolder> items = new ArrayList<>();
    // User ids already in items; appendItems uses it to drop duplicates, and onTrimMemory clears
    // it together with items.
    public final HashSet<String> seenIds = new HashSet<>();
    public ReportAdapter adapter;

    // Atomic guards
    public final AtomicBoolean destroyed  = new AtomicBoolean(false);
    // showThrottledToast lets a toast through when either resumed or toastsAllowed is true.
    public volatile boolean resumed = false;
    public volatile boolean toastsAllowed = true;
    // Taken with getAndSet in loadItems and released in finishRefresh, onDestroy, or at once when
    // the activity is no longer alive.
    public final AtomicBoolean loading    = new AtomicBoolean(false);
    public final AtomicBoolean refreshing = new AtomicBoolean(false);

       public ReportCache loader;

    public LinearLayoutManager layoutManager;
    public LinearLayout emptyView;

    public ValueAnimator colorAnimator;

    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public boolean pendingScrollToTop = true;
    public volatile long lastToastTime = 0;

    public final AccountBinding adapterListener =
            new AccountBinding(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // finish() does not stop onCreate, so the return keeps the rest of setup from running for
        // a user who is signed out or not allowed.
        if (currentUser == null || !AdminCache.isAllowed(this)) {
            finish();
            return;
        }

        binding = ReportedCommentsBinding.bind(
                getLayoutInflater().inflate(2131492902, null, false));
        setContentView(binding.root);

        String uid = currentUser.getUid();
        loader = new ReportCache(this, FirebaseFirestore.getInstance(), uid);

        glideRequests = Glide.with(this);

        getLifecycle().addObserver(ReportedUsersActivity.this);

        Window window = getWindow();

        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        View decorView = window.getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding decorBinding = new AccountBinding(decorView);
        */
        View decorBinding = decorView;
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            WindowInsetsControllerCompat api30Controller =
                    new WindowInsetsControllerCompat(window, decorBinding);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = sdk >= 26
                    ? new WindowInsetsControllerCompat(window, decorBinding)
                    : sdk >= 23
                    ? new WindowInsetsControllerCompat(window, decorBinding)
                    : new WindowInsetsControllerCompat(window, decorBinding);
        }
        // Dark status-bar icons, so they stay readable on the white status bar set above.
        insetsController.setAppearanceLightStatusBars(true);

        setSupportActionBar(binding.toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle(2131886824);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        binding.toolbar.setNavigationOnClickListener(new ReportedUsersClickListener(this, 0));

        // Orientation 1 is RecyclerView's VERTICAL constant, and the layout is not reversed.
        layoutManager = new LinearLayoutManager(this, 1, false);

        layoutManager.setInitialPrefetchItemCount(15);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        // With no item animator, inserts and removals show at once, so the position math in
        // appendItems is never mixed with running animations.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(recycledViewPool);
        // Keeps up to 20 spare views of view type 0 for reuse.
        recycledViewPool.setMaxRecycledViews(0, 20);

        // Sized by device RAM: a device with 3072 MB total gives multiplier 4 and 80 cached views,
        // one with 768 MB gives 60, and smaller ones give 40. The cap of 100 is above all three
        // results, and 20 is used when ActivityManager is unavailable.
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
        binding.retryButton.setOnClickListener(new ReportedUsersClickListener(this, 1));
        binding.retryButton.setVisibility(View.VISIBLE);
        emptyView = binding.emptyStub.root;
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
        binding.recyclerView.addOnScrollListener(new PaginationScrollListener(this, 2));

        // The first load is not a refresh, so it neither shows the spinner nor sets
        // pendingScrollToTop again.
        loadItems(false);

    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (loader != null)
            loader.cacheManager.suppressWrites.set(false);
        if (glideRequests != null)
            glideRequests.resumeRequests();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null
                && binding.swipeRefresh
                .isRefreshing()) {

            binding.swipeRefresh
                    .setRefreshing(false);
        }
        // A null token removes every pending callback and message, including toasts posted from
        // background threads by showThrottledToast.
        handler.removeCallbacksAndMessages(null);
        if (glideRequests != null)
            glideRequests.pauseRequests();
    }

    @Override
    public final void onTrimMemory(int level) {
        super
                .onTrimMemory(level);
        // Worst memory level: the whole on-screen list is dropped and the adapter's id map
        // restarts at 0. The old size is captured before clear(), so the removal notice covers
        // exactly the rows that were there.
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
                            .notifyItemRangeRemoved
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
        // TRIM_MEMORY_COMPLETE is above TRIM_MEMORY_MODERATE, so at the worst level both branches
        // run. Writes stay suppressed until onResume.
        if (loader != null
                && level
                >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            ReportedUserCacheManager cacheManager = loader.cacheManager;
            cacheManager.suppressWrites.set(true);
            cacheManager.writeLock.lock();
            try {
                // Keep only the first 30 cached entries.
                if (cacheManager.reports.size() > 30) {
                    // Example: with 45 cached reports, entries 30 to 44 are dropped. Their keys
                    // are removed from the cache's seenIds first, because clearing the subList
                    // view then removes them from the backing list, leaving 30 entries and
                    // cacheCount set to 30.
                    List<SerializedReport> overflow =
                            cacheManager.reports.subList(30, cacheManager.reports.size());
                    for (SerializedReport entry : overflow) {
                        if (entry != null)
                            cacheManager.seenIds.remove(entry.key);
                    }
                    overflow.clear();
                    cacheManager.cacheCount.set(cacheManager.reports.size());
                }
            } finally {
                cacheManager.writeLock.unlock();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Marked destroyed first, so isAlive() is already false for any callback that arrives
        // during the teardown below.
        destroyed.set(
                true);
        resumed = false;
        loading
                .set(
                        false);
        getLifecycle().removeObserver(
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
                    .clearOnScrollListeners();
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
            // Cursors are flushed before the cursor maps are cleared, so their contents are
            // handled before they are dropped.
            loader
                    .flushCursors();
            loader
                    .cursors
                    .clear();
            loader
                    .pendingCursors
                    .clear();
            ReportedUserCacheManager cacheManager = loader.cacheManager;
            cacheManager.reports.clear();
            // getAndSet(null) takes the pending flush only once; cancel(false) stops it from
            // starting but does not interrupt it if it is already running.
            Future pendingFlush = (ScheduledFuture) cacheManager.scheduledFlush.getAndSet(null);
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            cacheManager.drainWriteQueue();
            cacheManager.scheduler.shutdown();
            try {
                // Any exception from this call, which is handed userPrefs and a userCache
                // snapshot, is ignored so the rest of the teardown still runs.
                com.bumptech.glide.d_2.C(cacheManager.userPrefs, cacheManager.userCache.snapshot());
            } catch (Exception ignored) {
            }
            ExecutorService ioExecutor = cacheManager.executor;
            ioExecutor.shutdown();
            try {
                // Waits up to 2 seconds for queued io work on this thread, then interrupts what is
                // left.
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                // Restores the interrupt status that the InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            DiskCache database = cacheManager.mmapStore;
            if (database != null) {
                try {
                    database.close();
                } catch (Exception ignored) {
                }
            }
            cacheManager.writeQueue.clear();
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

    // Registered in onCreate and removed in onDestroy, but these observer callbacks do nothing;
    // the activity's own lifecycle overrides do the work.
    @Override
    public final void onPause(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void onResume(androidx.lifecycle.LifecycleOwner owner) {
    }

    @Override
    public final void onCreate(androidx.lifecycle.LifecycleOwner owner) {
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
        // getAndSet returns the old value, so a second call while a load is running returns at
        // once without starting another.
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

        // appendItems sets pendingRequest to the newest timestamp it has inserted, so a non-null
        // value means a first page has already arrived.
        boolean hasCursor = loader.pendingRequest.get()
                != null;

        if (hasCursor) {
            ReportCache cache = loader;
            CachedListCallable call = new CachedListCallable(cache, isRefresh, 2);
            Single source = Single.fromCallable(call).subscribeOn(Schedulers.io());
            ServerFetchFunction fallback = new ServerFetchFunction(cache, isRefresh, 2);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            ReportedUsersCallback onSuccess = new ReportedUsersCallback(
                    ReportedUsersActivity.this,
                    isRefresh,
                    0);
            ReportedUsersCallback onError = new ReportedUsersCallback(
                    ReportedUsersActivity.this,
                    isRefresh,
                    1);
            // The cache read's result is passed through flatMap to ServerFetchFunction, and its
            // Single gives the final result, delivered on the main thread to success callback 0 or
            // error callback 1.
            Disposable observer = source.flatMap(fallback).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
            */
            disposables.add(observer);

        } else {
            // With no cursor yet, the first page is fetched by offset instead.
            loadMore();
        }
    }

    public final void loadMore() {
        ReportCache cache = loader;
        // The current row count is the offset for both the cache read and the page fetch.
        int size = items.size();
        ReportCountCallable call = new ReportCountCallable(cache, size, 1);
        Single fromCache = Single.fromCallable(call).subscribeOn(Schedulers.io());
        ReportPageFetcher fallback = new ReportPageFetcher(cache, size, 2);
        Single source = fromCache.flatMap(fallback);
        // Until the cache is warmed up, subscribe on the cache's own scheduler.
        if (!cache.ready.get()) {
            CacheListener supplier = new CacheListener(source, 8);
            Single deferred = Single.defer(supplier);
            Completable scheduler = cache.initialization;
            // delaySubscription subscribes only after the initialization Completable completes; if
            // initialization fails, its error goes to onError instead.
            source = deferred.delaySubscription(scheduler);
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        ReportedUsersTask onSuccess = new ReportedUsersTask(this, 5);
        ReportedUsersTask onError = new ReportedUsersTask(this, 6);
        // loadMore does not take the loading flag itself; when reached through loadItems, that
        // flag is already held.
        Disposable observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribe(new ObserveOnObserver(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Errors.subscribeFailure(e, "subscribeActual failed", e);
        }
        */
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
            // add() returns false for an id already present, so for incoming items A, B and
            // another A only A and B are inserted.
            if (seenIds.add(item.userId))
                toInsert.add(item);
        }
        if (toInsert.isEmpty())
            return;
        // The first inserted item is the one used as the newest.
        Timestamp newest = toInsert.get(0).state;
        if (newest != null) {
            // Keep the newest timestamp seen as the paging cursor.
            AtomicReference<Timestamp> cursor = loader.pendingRequest;
            // The compare-and-set loop only moves the cursor forward. If the current cursor is
            // null or older, newest replaces it; if it is the same or later, the loop stops. A
            // lost race re-reads and tries again.
            while (true) {
                Timestamp current = cursor.get();
                if (current != null && newest.compareTo(current) <= 0)
                    break;
                if (cursor.compareAndSet(current, newest))
                    break;
            }
        }
        // The position is taken before the insert so the notify range matches the new rows, for
        // example 10 existing rows plus 5 appended gives positions 10 to 14.
        int insertPosition = atTop ? 0 : items.size();
        if (atTop)
            items.addAll(0, toInsert);
        else
            items.addAll(toInsert);
        if (adapter
                != null)
            adapter.notifyItemRangeInserted(
                    insertPosition,
                    toInsert
                            .size());
        if (expectTop
                && layoutManager
                != null
                && isAlive())
            layoutManager.scrollToPositionWithOffset(
                    0,
                    0);
    }

    public final void finishRefresh() {
        updateEmptyState();
        if (binding
                != null
                && isAlive()) {
            // Read before setRefreshing(false) clears it; the scroll and highlight happen only
            // when a pull-to-refresh was actually showing.
            boolean wasRefreshing = binding.swipeRefresh.isRefreshing();
            binding.swipeRefresh.setRefreshing(
                    false);
            if (wasRefreshing
                    && binding
                    != null
                    && isAlive()
                    && colorAnimator
                    != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    // Canceling a running animation first makes start() replay the highlight from
                    // HIGHLIGHT_START_COLOR.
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
        // Released at the end on every path, even when the activity is no longer alive, so a later
        // loadItems can start.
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
            // Re-enables the retry button.
            binding.retryButton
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
        // elapsedRealtime is monotonic, so changes to the wall clock cannot break the 350 ms
        // throttle. For example, with toasts at 1000, 1200 and 1400 ms, the one at 1200 is dropped
        // and the one at 1400 is shown.
        long now = SystemClock.elapsedRealtime();
        if (now
                - lastToastTime
                < 350)
            return;
        lastToastTime = now;
        String text = message.toString();
        // Toasts must be shown from the main thread, so calls from other threads are posted to the
        // main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper())
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        else
            handler.post(new UiTaskRunner(
                    3, this, text));
    }

    public final void updateEmptyState() {
        if (binding == null || !isAlive()) return;
        boolean isEmpty = items.isEmpty();
        // Only one of the empty view and the list is visible at a time; emptyView is non-null
        // whenever binding is, since both are set in onCreate and cleared in onDestroy.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
