/*
 * Shows a paginated, pull-to-refresh list of reported posts to a signed-in user who passes the
 * AdminCache check, and tears down the loader and its caches on destroy. onCreate builds the
 * views, wires the RecyclerView, adapter and listeners, then calls loadPosts(false). loadPosts
 * queries for newer posts when the loader already holds a cursor; otherwise fetchMorePosts pages
 * from the current list size. Both run on RxJava's io scheduler and report on the main thread
 * through callbacks kept in disposables. addPosts drops duplicate ids, moves the loader's shared
 * cursor forward and inserts into posts, the list the adapter reads directly; the refreshing flag
 * blocks overlapping loads until finishRefresh clears it.
 */
package com.chat.chinadating.Reports;

import app.listeners.AdminCache;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ReportedPostEntry;
import app.listeners.ReportedPostsClickListener;
import app.listeners.ReportedPostsLoadCallback;
import app.listeners.ReportedPostsTaskCallback;
import app.listeners.UiTaskRunner;

import databinding.ReportedPostsBinding;

import app.holder.TypedHolder;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chat.chinadating.R;
import com.google.firebase.Timestamp;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import androidx.viewbinding.ViewBindings;

/**
 * Registers itself as its own lifecycle observer in onCreate and removes itself in onDestroy, but
 * the observer callbacks are empty; the real work is in the Activity overrides and in onTrimMemory
 * from ComponentCallbacks2.
 */
public final class ReportedPostsActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int DEFAULT_CODE = 0;
    /**
     * Start and end colors of the highlight that finishRefresh plays over 500 ms after a refresh
     * the user could see.
     */
    public static final int HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END_COLOR = Color.parseColor("#00FFFFFF");

    /**
     * Locked so this shared instance can no longer be changed by callers; image loads time out
     * after 1500 ms.
     */
    public static final RequestOptions IMAGE_OPTIONS =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .timeout(1500)
                    .lock();

    /**
     * Every load subscription is added here, so disposing it in onDestroy stops results from
     * reaching a destroyed activity.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReportedPostsBinding binding;
    public ReportedPostsLoader loader;
    public ReportedPostsAdapter adapter;
    public RequestManager imageRequestManager;
    public ValueAnimator colorAnimator;
    public LinearLayoutManager layoutManager;

    /**
     * The adapter is given this same list in onCreate, so each change to it must be followed by
     * the matching notify call on the adapter.
     */
    public final ArrayList<ReportedPostEntry> posts = new ArrayList<>();
    /**
     * Ids of every entry added to posts; addPosts skips any id already present, and onTrimMemory
     * clears it together with posts.
     */
    public final HashSet<String> seenPostIds = new HashSet<>();

    /**
     * Set first in onDestroy, so isAlive turns false before any teardown and late callbacks stop
     * touching views.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    /**
     * Lets showToast display a message even while the activity is not resumed.
     */
    public volatile boolean toastAllowed = true;
    /**
     * loadPosts claims this with getAndSet to reject a second load while one is running;
     * finishRefresh or loadPosts' own early exit releases it.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);

    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    /**
     * Set to true by user-started loads and after a full memory trim.
     */
    public boolean resetScrollOnLoad = true;

    /**
     * elapsedRealtime of the last toast shown, used by showToast's 350 ms throttle.
     */
    public volatile long lastToastTime = 0L;

    public final TypedHolder loadListener =
            new TypedHolder(this, 1);

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        final com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user or a failed admin check the activity finishes before any view or
        // loader exists, so binding and loader stay null and onDestroy's null checks skip their
        // teardown.
        if (user == null || !AdminCache.isAllowed(this)) {
            finish();
            return;
        }

        final View view = getLayoutInflater().inflate(2131492904, null, false);
        // missingId always holds the id of the lookup in progress, so when the chain stops early
        // the exception names the first view that was not found.
        int missingId = 2131296643;
        final FloatingActionButton actionButton =
                (FloatingActionButton) ViewBindings.findChildViewById(view, 2131296643);
        RecyclerView recyclerView = null;
        SwipeRefreshLayout swipeRefresh = null;
        MaterialToolbar toolbar = null;
        if (actionButton != null) {
            missingId = 2131297122;
            recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297122);
            if (recyclerView != null) {
                missingId = 2131297227;
                swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, 2131297227);
                if (swipeRefresh != null) {
                    missingId = 2131297526;
                    toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, 2131297526);
                }
            }
        }
        // toolbar is only assigned when the button, list and refresh layout were all found, so a
        // null toolbar covers every failed lookup.
        if (toolbar == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        final ConstraintLayout root = (ConstraintLayout) view;
        binding = new ReportedPostsBinding(root, actionButton, recyclerView, swipeRefresh, toolbar);
        setContentView(root);

        // The loader is keyed to the current user's uid; its cacheManager is later shared with the
        // adapter and shut down in onDestroy.
        loader = new ReportedPostsLoader(this,
                FirebaseFirestore.getInstance(),
                user.getUid()
        );
        imageRequestManager = Glide.with(this);

        getLifecycle().addObserver(this);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        final Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        final B1.c0 keyboardController = new B1.c0(getWindow().getDecorView());
        */
        final View keyboardController = getWindow().getDecorView();
        // Whichever branch runs, the result is used to request dark status bar icons, matching the
        // white status bar color set just above.
        final int sdk = Build.VERSION.SDK_INT;
        final WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            final WindowInsetsController platformController = window.getInsetsController();
            final WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.c = window;
            */
        } else {
            insetsController = sdk >= 26
                    ? new WindowInsetsControllerCompat(window, keyboardController)
                    : sdk >= 23
                        ? new WindowInsetsControllerCompat(window, keyboardController)
                        : new WindowInsetsControllerCompat(window, keyboardController);
        }
        insetsController.setAppearanceLightStatusBars(true);

        setSupportActionBar(binding.toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.reported_posts);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        binding.toolbar.setNavigationOnClickListener(new ReportedPostsClickListener(this, 0));

        // Vertical, not reversed; eight items are prefetched when the list starts scrolling.
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setInitialPrefetchItemCount(8);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        // With no item animator, inserts and removals from addPosts and onTrimMemory appear at
        // once.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(viewPool);
        // Keeps up to 20 spare views of view type 0 for reuse.
        viewPool.setMaxRecycledViews(0, 20);

        // Scale the item view cache with the device's total memory
        final android.app.ActivityManager am =
                (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int cacheSize = 20;
        if (am != null) {

            final android.app.ActivityManager.MemoryInfo info =
                    new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            // Worked example: 3072 MB of total memory gives multiplier 4 and a cache of min(80,
            // 100) = 80 views; 512 MB gives 40 and 1024 MB gives 60.
            final long totalMB = info.totalMem / (1024 * 1024);
            final int multiplier = totalMB <= 512
                    ? 2
                    : totalMB <= 1024
                        ? 3
                        : 4;
            cacheSize = Math.min(cacheSize * multiplier, 100);
        }
        binding.recyclerView.setItemViewCacheSize(cacheSize);

        binding.swipeRefresh.setOnRefreshListener(new ReportedPostsTaskCallback(this, 6));
        // The pull distance is in pixels; a shorter pull does not start a refresh.
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.actionButton.setOnClickListener(new ReportedPostsClickListener(this, 1));
        binding.actionButton.setVisibility(View.VISIBLE);

        // Animates from the highlight color to the end color over 500 ms; the update listener
        // applies each frame.
        colorAnimator = ValueAnimator.ofArgb(HIGHLIGHT_START_COLOR, HIGHLIGHT_END_COLOR)
                .setDuration(500);
        colorAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 2));

        // The adapter reads the activity's posts list directly and uses the loader's Firestore
        // instance.
        adapter = new ReportedPostsAdapter(posts, loadListener, loader.cacheManager.firestore);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new PaginationScrollListener(this, 1));

        // The first load is not user-started, so no spinner is shown and resetScrollOnLoad keeps
        // its initial true.
        loadPosts(false);
    }

    /**
     * The observer callbacks do nothing; the matching Activity overrides below handle lifecycle
     * work.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {

    }

    @Override
    public final void onPause(LifecycleOwner owner) {

    }

    @Override
    public final void onResume(LifecycleOwner owner) {

    }

    @Override
    public final void onStart(final LifecycleOwner owner) {

    }

    @Override
    public final void onStop(final LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy(final LifecycleOwner owner) {

    }

    @Override
    public final void onDestroy() {
        // Order matters: the flags go first so isAlive fails for any callback still in flight,
        // then subscriptions and queued handler posts are dropped before views and the loader are
        // released.
        destroyed.set(true);
        resumed = false;
        refreshing.set(false);
        getLifecycle().removeObserver(this);

        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (binding != null) {
            // Detaching the adapter, scroll listeners and layout manager releases the list's
            // references to this activity before binding is dropped.
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.clearOnScrollListeners();
            binding.recyclerView.setLayoutManager(null);
            binding = null;
        }

        viewPool.clear();

        layoutManager = null;

        if (loader != null) {
            // The loader's cursors are flushed before its key and dirty-cursor sets are cleared.
            loader.flushCursors();
            loader.activeKeys.clear();
            loader.dirtyCursors.clear();

            final RedportedPostsCacheManager cacheManager = loader.cacheManager;
            cacheManager.posts.clear();
            // getAndSet(null) takes the pending flush only once; cancel(false) lets a flush
            // already running finish instead of interrupting it.
            final Future pendingFlush = (ScheduledFuture) cacheManager.scheduledFuture.getAndSet(null);
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            // Pending writes are drained before the scheduler shuts down.
            cacheManager.drainPendingWrites();
            cacheManager.scheduler.shutdown();
            try {
                // Any exception from this call on the user prefs and the user cache snapshot is
                // ignored so the teardown continues.
                com.bumptech.glide.d_2.C(cacheManager.userPrefs, cacheManager.userCache.snapshot());
            } catch (Exception ignored) {
            }

            final ExecutorService ioExecutor = cacheManager.executor;
            ioExecutor.shutdown();
            try {
                // Waits up to 2 seconds for queued io tasks, then forces shutdownNow; on
                // interruption it also forces shutdown and sets the thread's interrupt flag again.
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            final app.chat.DiskCache database = cacheManager.diskCache;
            // The disk cache is closed only after the executor was told to stop, and a failure to
            // close is ignored.
            if (database != null) {
                try {
                    database.close();
                } catch (Exception ignored) {
                }
            }
            cacheManager.pendingWrites.clear();
            loader = null;
        }

        adapter = null;
        imageRequestManager = null;

        // super.onDestroy runs last, after every field this class owns has been released.
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Marking not resumed makes showToast drop messages unless toastAllowed is set.
        resumed = false;

        if (binding != null && binding.swipeRefresh.isRefreshing()) {
            binding.swipeRefresh.setRefreshing(false);
        }

        // Drops any toast posted through mainHandler from a background thread while the activity
        // is paused.
        mainHandler.removeCallbacksAndMessages(null);

        if (imageRequestManager != null) {
            // Image loads stay paused until onResume calls resumeRequests.
            imageRequestManager.pauseRequests();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (loader != null) {
            // Clears the restoring flag that onTrimMemory sets at level 60 or above.
            loader.cacheManager.restoring.set(false);
        }

        if (imageRequestManager != null) {
            imageRequestManager.resumeRequests();
        }
    }

    @Override
    public final void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        // At level 80 (TRIM_MEMORY_COMPLETE) the whole list is dropped; both blocks run, since 80
        // also passes the level 60 check below.
        if (level >= 80) {
            final int removedCount = posts.size();
            posts.clear();

            seenPostIds.clear();

            final ReportedPostsAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                // Stable ids are reset with the list so reloaded posts are numbered again from 0.
                currentAdapter.stableIds.clear();
                currentAdapter.nextStableId = 0L;
                if (removedCount > 0) {
                    // The count is read before clear, so the adapter is told how many rows
                    // disappeared; with an empty list no notify is sent.
                    currentAdapter.notifyItemRangeRemoved(0, removedCount);
                }
            }

            updateEmptyView();

            // After a full trim the next load scrolls to top again and toasts are allowed while
            // paused.
            resetScrollOnLoad = true;
            toastAllowed = true;
        }

        final ReportedPostsLoader currentLoader = loader;
        // At level 60 (TRIM_MEMORY_MODERATE) or higher the cache is cut back under its write lock,
        // and restoring stays true until the next onResume.
        if (currentLoader != null && level >= 60) {
            final RedportedPostsCacheManager cacheManager = currentLoader.cacheManager;
            cacheManager.restoring.set(true);
            cacheManager.writeLock.lock();
            try {
                // Keep only the first 30 cached entries
                if (cacheManager.posts.size() > 30) {
                    // Example: with 45 cached entries, indices 30 to 44 form the overflow; their
                    // 15 keys leave the index and seenIds, clearing the subList view removes them
                    // from posts, and cachedCount becomes 30.
                    final List overflow = cacheManager.posts.subList(30, cacheManager.posts.size());
                    final ConcurrentHashMap index = (ConcurrentHashMap) cacheManager.indexRef.get();
                    for (CachedPostEntry entry : (List<CachedPostEntry>) overflow) {
                        if (entry != null) {
                            index.remove(entry.key);
                            cacheManager.seenIds.remove(entry.key);
                        }
                    }
                    overflow.clear();
                    cacheManager.cachedCount.set(cacheManager.posts.size());
                }
            } finally {
                cacheManager.writeLock.unlock();
            }
        }
    }

    public final void loadPosts(final boolean userInitiated) {
        // getAndSet returns true when a load already holds the flag, so this call is dropped
        // without touching it.
        if (refreshing.getAndSet(true)) return;

        // Besides the lifecycle, this guards the loader use below, since onDestroy sets destroyed
        // before it nulls loader.
        if (!isAlive()) {
            refreshing.set(false);
            return;
        }

        // Only user-started loads show the spinner; finishRefresh later checks that spinner to
        // decide whether to scroll up and highlight.
        if (userInitiated) {
            if (binding != null) {
                binding.swipeRefresh.setRefreshing(true);
            }
            resetScrollOnLoad = true;
        }

        // With a cursor, a cached query runs on the io scheduler and its result is fed into the
        // server fetch; both callbacks receive userInitiated to tell the two kinds of load apart.
        if (loader.pendingCursor.get() != null) {
            // Query posts newer than the latest known cursor
            final ReportedPostsLoader postsLoader = loader;
            final CachedListCallable query = new CachedListCallable(postsLoader, userInitiated, 1);
            final Single source = Single.fromCallable(query).subscribeOn(Schedulers.io());
            final ServerFetchFunction mapper = new ServerFetchFunction(postsLoader, userInitiated, 1);
            final Scheduler mainScheduler = AndroidSchedulers.mainThread();
            final ReportedPostsLoadCallback onSuccess = new ReportedPostsLoadCallback(this, userInitiated, 0);
            final ReportedPostsLoadCallback onError = new ReportedPostsLoadCallback(this, userInitiated, 1);
            final Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                final v5.i_2 mainObserver = new v5.i_2(observer, mainScheduler);
                Objects.requireNonNull(mainObserver, "observer is null");
                try {
                    source.b(new v5.g_2(mainObserver, mapper, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    final NullPointerException failure = new NullPointerException("subscribeActual failed");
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
            return;
        }

        // With no cursor yet, the first or next page is read instead.
        fetchMorePosts();
    }

    /**
     * Unlike loadPosts, this checks neither isAlive nor the refreshing flag; callers are expected
     * to do so.
     */
    public final void fetchMorePosts() {
        final ReportedPostsLoader postsLoader = loader;
        // The page offset is the number of posts already shown; with 25 loaded, the next page
        // starts at 25.
        final int offset = posts.size();
        final ReportPageCallable query = new ReportPageCallable(postsLoader, offset, 1);
        final Single pageSource = Single.fromCallable(query).subscribeOn(Schedulers.io());
        final ReportPageTask mapper = new ReportPageTask(postsLoader, offset, 2);
        Single source = pageSource.flatMap(mapper);
        // While the loader is not loading, subscribing is held back until its stream Completable
        // finishes, and the deferred source is built fresh for each subscription.
        if (!postsLoader.isLoading.get()) {
            final CacheListener deferred = new CacheListener(source, 8);
            final Single deferredSource = Single.defer(deferred);
            final io.reactivex.rxjava3.core.Completable handler = postsLoader.stream;
            source = deferredSource.delaySubscription(handler);
        }

        final Scheduler mainScheduler = AndroidSchedulers.mainThread();
        final ReportedPostsTaskCallback onSuccess = new ReportedPostsTaskCallback(this, 7);
        final ReportedPostsTaskCallback onError = new ReportedPostsTaskCallback(this, 8);
        // Results are handled on the main thread, and the subscription goes into disposables so
        // onDestroy can cancel it.
        final Disposable observer = source.observeOn(mainScheduler).subscribe(onSuccess, onError);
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

    public final void addPosts(
            final List<ReportedPostEntry> newPosts,
            final boolean replace,
            final boolean scrollToTop) {

        // Nothing happens once the activity is dead or the batch is empty, so no adapter notify is
        // sent for an empty insert.
        if (!isAlive() || newPosts.isEmpty()) return;

        final ArrayList<ReportedPostEntry> unique = new ArrayList<>(newPosts.size());
        for (int i = 0; i < newPosts.size(); i++) {
            final ReportedPostEntry post = newPosts.get(i);
            // add returns false for an id already shown, which also drops repeats inside the same
            // batch.
            if (seenPostIds.add(post.postId)) {
                unique.add(post);
            }
        }

        if (unique.isEmpty()) return;

        // The cursor is taken from the first new entry's registration time only.
        final Timestamp rawCursor =
                unique.get(0).registration;
        if (rawCursor != null) {
            final ReportedPostsLoader postsLoader = loader;
            // Move the shared cursor forward only, never back
            while (true) {
                final AtomicReference cursorRef = postsLoader.pendingCursor;
                final Timestamp current = (Timestamp) cursorRef.get();
                if (current != null && rawCursor.compareTo(current) <= 0) {
                    break;
                }
                if (cursorRef.compareAndSet(current, rawCursor)) {
                    break;
                }
            }
        }

        // Replacing inserts the new entries before the existing ones at position 0; otherwise they
        // are appended at the current end.
        final int startPosition =
                replace ? 0 : posts.size();
        if (replace) {
            posts.addAll(0, unique);
        } else {
            posts.addAll(unique);
        }

        if (adapter != null) {
            adapter.notifyItemRangeInserted(startPosition, unique.size());
        }

        if (scrollToTop &&
                layoutManager != null &&
                isAlive()) {
            // The scroll is checked for isAlive again, because the layout manager is released
            // during destroy.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    public final void finishRefresh() {
        // Runs first so list visibility matches posts even when the activity is dying.
        updateEmptyView();

        if (binding != null && isAlive()) {
            final SwipeRefreshLayout srl = binding.swipeRefresh;
            // Read before the spinner is cleared, so only a refresh the user saw scrolls to the
            // top and plays the highlight.
            final boolean wasRefreshing = srl.isRefreshing();
            srl.setRefreshing(false);

            if (wasRefreshing &&
                    binding != null &&
                    isAlive() &&
                    colorAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);

                    // A running highlight is cancelled so start replays it from the start color;
                    // any exception here is ignored.
                    if (colorAnimator.isRunning()) {
                        colorAnimator.cancel();
                    }
                    colorAnimator.start();
                } catch (Exception ignored) {

                }
            }
        }

        // Cleared in every case, even when the activity is dead, so the next loadPosts call is not
        // blocked.
        refreshing.set(false);
    }

    public final void resetLoadingState() {
        // Clears the in-progress flag even after destroy; the spinner and button are only touched
        // while the views exist.
        loadInProgress.set(false);
        if (binding != null && isAlive()) {
            binding.swipeRefresh.setRefreshing(false);
            binding.actionButton.setEnabled(true);
        }
    }

    public final void showToast(final String message) {
        // A paused activity still shows toasts when toastAllowed is set; a dead or finishing
        // activity and a null message never do.
        if ((!resumed && !toastAllowed) ||
                !isAlive() ||
                isFinishing() ||
                message == null) {
            return;
        }

        final long now = SystemClock.elapsedRealtime();
        // Throttle: after a toast at 1000 ms a message at 1200 ms is dropped and one at 1400 ms is
        // shown.
        if ((now - lastToastTime) < 350L) {
            return;
        }
        lastToastTime = now;

        final String text = message.toString();
        // Toasts are made on the main thread directly; from other threads they go through
        // mainHandler, whose queue onPause and onDestroy clear.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(
                    this,
                    text,
                    android.widget.Toast.LENGTH_SHORT
            ).show();
        } else {
            mainHandler.post(new UiTaskRunner(
                    2,
                    this,
                    text
            ));
        }
    }

    public final boolean isAlive() {
        // Both checks are needed: destroyed covers teardown already started, isFinishing covers a
        // finish requested before onDestroy.
        return !destroyed.get() && !isFinishing();
    }

    public final void updateEmptyView() {
        // An empty list is hidden with GONE instead of showing an empty list.
        if (binding != null && isAlive()) {
            binding.recyclerView.setVisibility(
                    posts.isEmpty()
                            ? View.GONE
                            : View.VISIBLE
            );
        }
    }
}
