/*
 * Shows the signed-in user's loves as a paged RecyclerView list. A LovesRepository and its cache
 * manager supply the data. loadPage runs a cached query with a server fallback once a cursor
 * exists, and otherwise loads by offset through loadMore. Results are delivered on the main thread
 * to listener objects. The atomic loading flag stops overlapping loads, and finishLoading clears
 * it. onTrimMemory trims both the shown list and the repository cache, and onDestroy saves
 * cursors, flushes pending cache work and shuts down the cache manager's executors.
 */
package com.chat.chinadating.Loves;

import app.listeners.PaginationScrollListener;

import app.chat.handlers.AccountBinding;
import bindings.EmptyStateBinding;
import app.chat.handlers.ActivityTracker;

import bindings.ActivityCommentsBinding;

import com.google.firebase.Timestamp;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.auth.FirebaseUser;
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
import app.users.ResultDispatcher;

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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;
import io.reactivex.rxjava3.core.Single;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.loves.LovesCallback;
import app.loves.LovesResult;
import app.loves.LovesResultListener;

import actions.ActionCallback;

import refs.ActivityRef;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.appcompat.app.AppCompatActivity;

public final class LovesActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {
    /**
     * The list background fades from this tint to transparent over 500 ms after a pull-to-refresh
     * completes.
     */
    public static final int highlightColor = android.graphics.Color.parseColor("#107BC863");
    public static final int transparentColor = Color.parseColor("#00FFFFFF");
    /**
     * lock makes these shared options immutable, so callers must copy them before changing
     * anything.
     */
    public static final RequestOptions defaultRequestOptions =
        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(1500).lock();

    public ActivityCommentsBinding binding;
    public LovesRepository viewModel;
    public LovesAdapter adapter;
    public com.bumptech.glide.RequestManager glideRequests;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public ValueAnimator highlightAnimator;

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter is built over this exact list, so every change to it must be followed by a
     * matching notify call.
     */
    public final ArrayList<LovesResult> items = new ArrayList<>();
    /**
     * Holds the name of every item added to items, so addItems can drop duplicates; onTrimMemory
     * clears it together with items.
     */
    public final HashSet<String> seenIds = new HashSet<>();
    /**
     * Set first thing in onDestroy, so isAlive turns false before any teardown step runs.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public volatile boolean resumed = false;
    /**
     * showToast returns early only when resumed and canToast are both false.
     */
    public volatile boolean canToast = true;

    /**
     * Claimed with getAndSet in loadPage so a second call returns at once. finishLoading,
     * onDestroy and loadPage's own not-alive exit release it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    /**
     * Set true when a new query starts and when a full memory trim empties the list.
     */
    public boolean refreshPending = true;
    public boolean hasMore = true;
    /**
     * elapsedRealtime of the last shown toast, used for the 350 ms throttle in showToast.
     */
    public volatile long lastToastTime = 0L;

    public final ActivityRef loadTrigger = new ActivityRef(this, 20);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required child view is checked, and a NullPointerException naming the missing
        // resource is thrown before any binding is built.
        View root = getLayoutInflater().inflate(2131492967, null, false);
        View emptyRoot = ViewBindings.findChildViewById(root, 2131296799);
        if (emptyRoot == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296799)));
        }
        if (ViewBindings.findChildViewById(emptyRoot, 2131296712) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131296712)));
        }
        if (ViewBindings.findChildViewById(emptyRoot, 2131297348) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131297348)));
        }
        if (ViewBindings.findChildViewById(emptyRoot, 2131297349) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131297349)));
        }
        EmptyStateBinding emptyBinding = new EmptyStateBinding((ConstraintLayout) emptyRoot);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, 2131297119);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297119)));
        }
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(root, 2131297229);
        if (swipeRefreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297229)));
        }
        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, 2131297527);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297527)));
        }
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivityCommentsBinding(rootLayout, emptyBinding, recyclerView, swipeRefreshLayout, toolbar, 13);
        setContentView(rootLayout);

        // Without a signed-in user the activity finishes before viewModel is assigned. This is why
        // onResume, onTrimMemory and onDestroy check viewModel for null.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            finish();
            return;
        }

        viewModel = new LovesRepository(
            this,
            FirebaseFirestore.getInstance(),
            user.getUid()
        );
        viewModel.cursorStore = new ResultDispatcher(this, 2);

        glideRequests = com.bumptech.glide.Glide.with(this);
        getLifecycle().addObserver(this);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        // Pick the insets controller implementation for the running API level.
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding keyboardController = new AccountBinding(decorView);
        */
        int sdkInt = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        // On API 30 and later the platform insets controller is wrapped; older versions build the
        // compat controller from the window and its decor view.
        if (sdkInt >= 30) {
            WindowInsetsControllerCompat controller = WindowInsetsControllerCompat.toWindowInsetsControllerCompat(window.getInsetsController());
            insetsController = controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            controller.c = window;
            */
        } else {
            insetsController = new WindowInsetsControllerCompat(window, decorView);
        }
        // Asks for dark status bar icons so they stay visible on the white status bar set above.
        insetsController.setAppearanceLightStatusBars(true);
        setSupportActionBar((MaterialToolbar) binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(2131886677);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(v -> finish());

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setInitialPrefetchItemCount(15);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        // Keeps up to 20 spare views of view type 0 for reuse.
        recycledViewPool.setMaxRecycledViews(0, 20);
        
        // The view cache scales with total RAM in MB: 512 or less gives 40, up to 1024 gives 60,
        // and more gives 80. For example, 3072 MB gives 20 × 4 = 80. If ActivityManager is null,
        // the value stays 20.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int cacheSize = 20;
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long totalRam = mi.totalMem / (1024 * 1024);
            cacheSize = Math.min(20 * (totalRam <= 512 ? 2 : totalRam <= 1024 ? 3 : 4), 100);
        }
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setOnRefreshListener(() -> loadPage(true));
        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setDistanceToTriggerSync(200);
        emptyView = (ConstraintLayout) ((EmptyStateBinding) binding.emptyState).root;
        emptyView.setVisibility(View.GONE);

        highlightAnimator = ValueAnimator.ofArgb(highlightColor, transparentColor);
        highlightAnimator.setDuration(500);
        // The animator can still tick after onDestroy has nulled binding, so each frame checks
        // binding and isAlive before painting.
        highlightAnimator.addUpdateListener(animation -> {
            if (binding != null && isAlive()) {
                ((RecyclerView) binding.recyclerView).setBackgroundColor((int) animation.getAnimatedValue());
            }
        });

        // The adapter shares items by reference, and loadTrigger is passed in as well.
        adapter = new LovesAdapter(items, loadTrigger);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 9));
        // The first load is not a new query, so no refresh spinner is shown.
        loadPage(false);
    }

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (viewModel != null) {
            // Turns cache writes back on after onTrimMemory suppressed them.
            viewModel.cacheManager.suppressWrites.set(false);
        }
        ActivityTracker.instance.setForeground(true);
        if (glideRequests != null) glideRequests.resumeRequests();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing()) {
            ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(false);
        }
        // Drops every pending post on the main handler, including toasts that showToast posted
        // from background threads.
        handler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        if (glideRequests != null) glideRequests.pauseRequests();
    }

    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onDestroy() {
        // destroyed is set and loading is cleared before disposal, so any callback that arrives
        // during teardown sees isAlive as false.
        destroyed.set(true);
        resumed = false;
        loading.set(false);
        getLifecycle().removeObserver(this);
        // Disposing cancels in-flight loads, so their listeners are not called after binding is
        // nulled below.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }
        
        recycledViewPool.clear();
        emptyView = null;
        layoutManager = null;

        if (viewModel != null) {
            // Cursors are saved before the cursor maps are cleared.
            viewModel.saveCursors();
            viewModel.pageCursors.clear();
            viewModel.pendingCursors.clear();
            viewModel.cacheManager.pendingTasks.clear();
            // The pending save future is taken and cleared in one atomic step, then cancelled
            // without interrupting a save that is already running. After that, flushPending runs.
            var pending = viewModel.cacheManager.pendingSave.getAndSet(null);
            if (pending != null) pending.cancel(false);
            viewModel.cacheManager.flushPending();
            viewModel.cacheManager.scheduler.shutdown();

            try {
                // Any exception from this step is swallowed, so the executor shutdown below still
                // happens.
                com.bumptech.glide.d_2.C(
                    viewModel.cacheManager.userPrefs,
                    viewModel.cacheManager.userCache.snapshot()
                );
            } catch (Exception ignored1) {
            }

            // Queued IO work gets up to 2 seconds to finish before shutdownNow is forced. If the
            // wait is interrupted, shutdown is also forced and the thread's interrupt flag is
            // restored.
            viewModel.cacheManager.ioExecutor.shutdown();
            try {
                if (!viewModel.cacheManager.ioExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                    viewModel.cacheManager.ioExecutor.shutdownNow();
                }
            } catch (InterruptedException ignored) {
                viewModel.cacheManager.ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            // The memory-mapped store is closed only after the IO executor has stopped or been
            // forced to stop.
            if (viewModel.cacheManager.mmapStore != null) {
                try {
                    viewModel.cacheManager.mmapStore.close();
                } catch (Exception ignored1) {
                }
            }

            viewModel.cacheManager.pendingWrites.clear();
            viewModel = null;
        }

        adapter = null;
        glideRequests = null;
        // super.onDestroy runs last, after all of this activity's state has been released.
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_COMPLETE, the shown list, the seen names and the adapter's stable-id map
        // are all reset. The removal is reported using the count taken before the list was
        // cleared.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            int clearedSize = items.size();
            items.clear();
            seenIds.clear();
            if (adapter != null) {
                adapter.stableIds.clear();
                adapter.nextStableId = 0L;
                if (clearedSize > 0) adapter.notifyItemRangeRemoved(0, clearedSize);
            }
            updateEmptyState();
            refreshPending = true;
            canToast = true;
        }

        if (viewModel == null) return;

        // TRIM_MEMORY_MODERATE and higher levels, COMPLETE included, suppress cache writes until
        // onResume. Under the write lock, they cut the cached loves list to its first 30 entries.
        // For example, 45 entries lose positions 30 to 44, their ids leave the index and seenIds,
        // and listSize becomes 30.
        if (level >= TRIM_MEMORY_MODERATE) {
            var cache = viewModel.cacheManager;
            cache.suppressWrites.set(true);
            cache.writeLock.lock();
            try {
                if (cache.loves.size() > 30) {
                    var toRemove = cache.loves.subList(30, cache.loves.size());
                    var index = cache.indexRef.get();
                    for (var e : toRemove) {
                        if (e != null) {
                            index.remove(e.loveId);
                            cache.seenIds.remove(e.loveId);
                        }
                    }
                    // Clearing the subList view removes those entries from the backing list
                    // itself.
                    toRemove.clear();
                    cache.listSize.set(cache.loves.size());
                }
            } finally {
                cache.writeLock.unlock();
            }
        }
    }

    public final void addItems(List<LovesResult> newItems, boolean prepend, boolean scrollToTop) {
        // Returns without changes when the activity is no longer alive or the batch is empty.
        if (!isAlive() || newItems.isEmpty()) return;

        ArrayList<LovesResult> filtered = new ArrayList<>(newItems.size());
        for (int i = 0, size = newItems.size(); i < size; i++) {
            LovesResult item = newItems.get(i);
            // add returns false for a name already seen, so duplicates are dropped, including
            // repeats within the same batch.
            if (seenIds.add(item.name)) {
                filtered.add(item);
            }
        }
        if (filtered.isEmpty()) return;

        // The cursor comes from the first new item's info. The compare-and-set loop only moves
        // lastCursor forward: it stops when a current value exists that is equal or later, and it
        // retries if another thread changed the value in between. For example, a current cursor of
        // 10:00 and a new one of 09:00 leaves 10:00 in place.
        Timestamp newCursor = filtered.get(0).info;
        if (newCursor != null) {
            var cursor = viewModel.lastCursor;
            Timestamp curr;
            do {
                curr = (Timestamp) cursor.get();
                if (curr != null && newCursor.compareTo(curr) <= 0) break;
            } while (!cursor.compareAndSet(curr, newCursor));
        }

        // The insert position is computed before the list changes, so the adapter receives the
        // range that was actually filled.
        int insertAt = prepend ? 0 : items.size();
        if (prepend) {
            items.addAll(0, filtered);
        } else {
            items.addAll(filtered);
        }
        if (adapter != null) adapter.notifyItemRangeInserted(insertAt, filtered.size());
        if (scrollToTop && layoutManager != null && isAlive()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public final boolean isAlive() {
        return !destroyed.get() && !isFinishing();
    }

    /**
     * Stops the spinner and updates the empty view. If a refresh was showing, it scrolls to the
     * top and restarts the highlight fade from the beginning. loading is cleared at the end in
     * every case, even when the activity is no longer alive.
     */
    public final void finishLoading() {
        updateEmptyState();
        if (binding != null && isAlive()) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) binding.swipeRefreshLayout;
            boolean wasRefreshing = swipeRefreshLayout.isRefreshing();
            swipeRefreshLayout.setRefreshing(false);
            if (wasRefreshing && binding != null && isAlive() && highlightAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    if (highlightAnimator.isRunning()) {
                        highlightAnimator.cancel();
                    }
                    highlightAnimator.start();
                } catch (Exception ignored) {
                }
            }
        }
        loading.set(false);
    }

    public final void updateEmptyState() {
        if (binding == null || !isAlive()) return;
        boolean isEmpty = items.isEmpty();
        // The empty-state view and the list are always shown opposite each other.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public final void showToast(Integer msg) {
        if (!resumed && !canToast) return;
        if (!isAlive() || !isAlive()) return;

        long now = SystemClock.elapsedRealtime();
        // Toasts closer together than 350 ms are dropped. For example, calls at 1000 ms and 1200
        // ms show only the first.
        if (now - lastToastTime < 350L) return;
        lastToastTime = now;

        String text = getString(msg);
        // On the main thread the toast is shown directly; from other threads it is posted to the
        // main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new ActionCallback(26, this, text));
        }
    }

    public final void loadPage(boolean isNewQuery) {
        if (loading.getAndSet(true)) return;
        // Releases the flag it just claimed, so a dead activity does not leave loading stuck at
        // true.
        if (!isAlive()) {
            loading.set(false);
            return;
        }

        if (isNewQuery) {
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(true);
            refreshPending = true;
        }

        // Once a cursor exists, the cached query runs on the IO scheduler and is flat-mapped
        // through the server fallback. The result is observed on the main thread, with the first
        // listener taking success and the second taking errors.
        if (viewModel.lastCursor.get() != null) {
            LovesRepository repository = viewModel;
            LovesCachedCall query = new LovesCachedCall(repository, isNewQuery);
            Single single = Single.fromCallable(query).subscribeOn(Schedulers.io());
            LovesServerFallback fallback = new LovesServerFallback(repository, isNewQuery);
            Scheduler mainThread = AndroidSchedulers.mainThread();
            Disposable observer = single.flatMap(fallback).observeOn(mainThread).subscribe(
                new LovesResultListener(this, isNewQuery, 0),
                new LovesResultListener(this, isNewQuery, 1)
            );
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                v5.i_2 mainThreadObserver = new v5.i_2(observer, mainThread);
                Objects.requireNonNull(mainThreadObserver, "observer is null");
                try {
                    single.b(new v5.g_2(mainThreadObserver, fallback, 0));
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
                throw j1.d_2.g(e, "subscribeActual failed", e);
            }
            */
            disposables.add(observer);
            // The return skips the offset-based loadMore path.
            return;
        }
        // No cursor exists yet, so loading falls back to offset-based paging from the current item
        // count.
        loadMore();
    }

    public final void loadMore() {
        LovesRepository repository = viewModel;
        // The item count is read once, so the load and the page mapper both use the same offset.
        int size = items.size();
        LovesItemCallable loadTask = new LovesItemCallable(repository, size, 1);
        Single loaded = Single.fromCallable(loadTask).subscribeOn(Schedulers.io());
        LovesPageFunction mapper = new LovesPageFunction(repository, size, 2);
        Single single = loaded.flatMap(mapper);
        // When the repository is not refreshing, subscription is deferred and held back until the
        // repository's pages source signals.
        if (!repository.refreshing.get()) {
            // Until the repository is initialized, wrap the load and subscribe it on the repository's scheduler.
            CacheListener source = new CacheListener(single, 8);
            Single wrapped = Single.defer(source);
            single = wrapped.delaySubscription(repository.pages);
        }
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // Results are observed on the main thread. The first callback takes success and the second
        // takes errors.
        Disposable observer = single.observeOn(mainThread).subscribe(
            new LovesCallback(this, 2),
            new LovesCallback(this, 3)
        );
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            single.b(new v5.i_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.d_2.g(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }
}
