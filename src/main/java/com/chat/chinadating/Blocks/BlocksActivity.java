/*
 * Shows the signed-in user's blocked accounts in a paged RecyclerView with pull-to-refresh and an
 * empty-state view. onCreate binds the views, builds a BlocksRepository for the current Firebase
 * user, wires the adapter and scroll listener, then calls fetchPage. fetchPage subscribes to the
 * repository's live source, or calls loadFromCache once canLoadMore is false; addItems merges
 * pages into items, and finishRefresh ends a load by clearing loading. The loading flag allows one
 * fetch at a time. items and seenIds are cleared together under memory pressure, and onDestroy
 * disposes the subscriptions and shuts down the repository's cache.
 */
package com.chat.chinadating.Blocks;

import app.listeners.ViewClickHandler;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;

import bindings.EmptyStateBinding;

import bindings.ActivityCommentsBinding;

import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.auth.FirebaseUser;

import refs.ActivityRef;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import common.ActivityCallback;
/* Library code (imports used only by the library code below): out of the build, see README.
import common.Errors;
*/
import app.blocks.BlockItem;
import common.LoadCallback;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.users.ResultDispatcher;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.disposables.Disposable;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.DeliveryObserver;
*/
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.chat.DiskCache;

import io.reactivex.rxjava3.core.Scheduler;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import actions.ActionCallback;

import io.reactivex.rxjava3.schedulers.Schedulers;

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
import android.widget.ImageView;
import android.widget.TextView;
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
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;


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


public final class BlocksActivity extends androidx.appcompat.app.AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {
    /**
     * Color.parseColor reads these strings as #AARRGGBB, so the highlight fades from a faint tint
     * to a fully transparent end colour.
     */
    public static final int activeColor = Color.parseColor("#107BC863");
    public static final int inactiveColor = Color.parseColor("#00FFFFFF");
    /**
     * Every Glide load shares these options: automatic disk caching and a 1500 ms timeout. lock()
     * makes the shared instance immutable.
     */
    public static final RequestOptions glideOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .timeout(1500)
            .lock();
    public final CompositeDisposable disposables;
    public final Handler mainHandler;
    /**
     * This list is handed to BlocksAdapter in onCreate, so its indices are the positions used in
     * notifyItemRangeInserted and notifyItemRangeRemoved.
     */
    public final ArrayList items;
    /**
     * Holds the ids already in items; addItems uses it to drop duplicates, and onTrimMemory clears
     * it together with items so the two stay in step.
     */
    public final HashSet seenIds;
    /**
     * Only onDestroy sets this flag; isActive reads it, so methods that check isActive do nothing
     * after teardown.
     */
    public final AtomicBoolean destroyed;
    public final ActivityRef itemListener;
    /**
     * Lets only one fetchPage run at a time. fetchPage sets it with getAndSet, and it is cleared
     * by finishRefresh, by onDestroy, or when fetchPage finds the activity inactive.
     */
    public final AtomicBoolean loading;
    /**
     * When false, a non-refresh fetch reads from the repository's cache path instead of
     * subscribing to the live source; onTrimMemory sets it back to true.
     */
    public volatile boolean canLoadMore;
    public BlocksAdapter adapter;
    /**
     * Stores the elapsedRealtime of the last toast shown, which showToast uses to keep toasts 350
     * ms apart.
     */
    public volatile long lastToastTime;
    public ActivityCommentsBinding binding;
    public BlocksRepository repository;
    public boolean hasMore;
    public RequestManager imageLoader;
    public LinearLayoutManager layoutManager;
    /**
     * This pool belongs to the activity alone; it is attached to the recycler in onCreate and
     * cleared in onDestroy.
     */
    public final RecyclerView.RecycledViewPool viewPool;
    /**
     * True between onResume and onPause; showToast checks it.
     */
    public volatile boolean resumed;
    public ConstraintLayout emptyView;
    public ValueAnimator highlightAnimator;

    public BlocksActivity() {
        super();
        CompositeDisposable group = new CompositeDisposable();
        this.disposables = group;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.items = new ArrayList();
        this.seenIds = new HashSet();
        this.destroyed = new AtomicBoolean(false);
        this.resumed = false;
        this.canLoadMore = true;
        this.loading = new AtomicBoolean(false);
        this.viewPool = new RecyclerView.RecycledViewPool();
        this.hasMore = true;
        this.lastToastTime = 0L;
        this.itemListener = new ActivityRef(this, 11);
    }

    /**
     * Ends a load. It updates the empty state and stops the spinner, and if a pull-to-refresh was
     * showing, it jumps to the top and replays the highlight animation. loading is cleared last,
     * even when the activity is inactive, so a later fetchPage can run.
     */
    public final void finishRefresh() {
        this.updateEmptyState();
        if (this.binding != null && this.isActive()) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.binding.swipeRefresh;
            // The state is read before clearing, so the highlight runs only when this call
            // actually ended a visible refresh.
            boolean wasRefreshing = refreshLayout.isRefreshing();
            refreshLayout.setRefreshing(false);
            if (wasRefreshing) {
                if (this.binding != null && this.isActive() && this.highlightAnimator != null) {
                    try {
                        this.layoutManager.scrollToPositionWithOffset(0, 0);
                        ValueAnimator animator = this.highlightAnimator;
                        // A running animation is cancelled first, so start begins a fresh run from
                        // activeColor.
                        if (animator.isRunning()) {
                            this.highlightAnimator.cancel();
                        }
                        this.highlightAnimator.start();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        this.loading.set(false);
    }

    /**
     * Merges a page into items. Ids already seen are dropped, the rest go to the front when
     * prepend is set or to the end otherwise, and the adapter gets one range-insert notice.
     * Example: items has 5 entries, none with id A or B, and newItems holds A, B, A; the second A
     * fails seenIds.add, fresh is [A, B], start is 5, and the adapter hears of 2 inserts at
     * position 5.
     */
    public final void addItems(List newItems, boolean prepend, boolean scrollToTop) {
        if (this.isActive()) {
            if (newItems.isEmpty()) {
                return;
            }
            ArrayList fresh = new ArrayList(newItems.size());
            Iterator iterator = newItems.iterator();
            while (iterator.hasNext()) {
                BlockItem item = (BlockItem) iterator.next();
                // HashSet.add returns false for an id already present, which filters duplicates
                // both against earlier pages and within this batch.
                if (this.seenIds.add(item.id)) {
                    fresh.add(item);
                }
            }
            if (fresh.isEmpty()) {
                return;
            }
            ArrayList all = this.items;
            // start must be taken before addAll changes the size; with prepend it is always 0.
            int start = prepend ? 0 : all.size();
            if (prepend) {
                all.addAll(0, fresh);
            } else {
                all.addAll(fresh);
            }
            BlocksAdapter notifier = this.adapter;
            if (notifier != null) {
                notifier.notifyItemRangeInserted(start, fresh.size());
            }
            // The scroll happens only when asked for and while a layout manager still exists,
            // which stops being true after onDestroy nulls it.
            if (scrollToTop && this.layoutManager != null) {
                if (this.isActive()) {
                    this.layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    /**
     * The activity counts as active while onDestroy has not run and finish() has not been called.
     */
    public final boolean isActive() {
        boolean active;
        if (!this.destroyed.get() && !this.isFinishing()) {
            active = true;
        } else {
            active = false;
        }
        return active;
    }

    /**
     * Starts one page load. A refresh shows the spinner and resets hasMore. A non-refresh call
     * with canLoadMore false goes to loadFromCache. Otherwise the method subscribes to
     * repository.observeBlocks, observed on the main thread, with one LoadCallback for success and
     * another for error.
     */
    public final void fetchPage(boolean refresh) {
        // getAndSet returns the previous value, so a call made while another load is running
        // returns here without changing anything.
        if (this.loading.getAndSet(true)) {
            return;
        }
        // loading was just set, so it is put back before returning; otherwise no later fetch could
        // start.
        if (!this.isActive()) {
            this.loading.set(false);
            return;
        }
        if (refresh) {
            ActivityCommentsBinding currentBinding = this.binding;
            if (currentBinding != null) {
                SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) currentBinding.swipeRefresh;
                refreshLayout.setRefreshing(true);
            }
            this.hasMore = true;
        }
        if (!refresh && !this.canLoadMore) {
            this.loadFromCache();
            return;
        }
        // The disposable goes into disposables, so onDestroy's clear() cancels an in-flight load.
        CompositeDisposable group = this.disposables;
        Single source = this.repository.observeBlocks();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        LoadCallback onResult = new LoadCallback(this, refresh, 0);
        LoadCallback onError = new LoadCallback(this, refresh, 1);
        Disposable observer = source.observeOn(scheduler).subscribe(onResult, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribeActual(new DeliveryObserver(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Errors.fatal(e, "subscribeActual failed", e);
        }
        */
        group.add(observer);
    }

    /**
     * Builds a Single from BlockPageCall and subscribes it on the io scheduler. The result is
     * flatMapped through BlockPageHandler and observed on the main thread by BlocksPageObserver,
     * with ActivityCallback handling errors.
     */
    public final void loadFromCache() {
        BlocksRepository repo = this.repository;
        // The current item count is the offset; with 40 items loaded, both the call and the
        // handler get 40.
        int offset = this.items.size();
        BlockPageCall call = new BlockPageCall(repo, offset, 0);
        Single scheduled = Single.fromCallable(call).subscribeOn(Schedulers.io());
        BlockPageHandler handler = new BlockPageHandler(repo, offset);
        Single source = scheduled.flatMap(handler);
        // Until the repository's started flag is set, the chain is wrapped in Single.defer through
        // CacheListener, and subscription waits until blocksFlow completes.
        if (!repo.started.get()) {
            CacheListener listener = new CacheListener(source, 8);
            Single deferred = Single.defer(listener);
            Completable flow = repo.blocksFlow;
            source = deferred.delaySubscription(flow);
        }
        Scheduler scheduler = AndroidSchedulers.mainThread();
        BlocksPageObserver onResult = new BlocksPageObserver(this);
        ActivityCallback onError = new ActivityCallback(this, 3);
        // The disposable is added to disposables, so onDestroy cancels this load as well.
        Disposable observer = source.observeOn(scheduler).subscribe(onResult, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribeActual(new DeliveryObserver(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw Errors.fatal(e, "subscribeActual failed", e);
        }
        */
        this.disposables.add(observer);
    }

    /**
     * Shows a short toast only when the activity is resumed or canLoadMore is true, and only while
     * it is active, at most once per 350 ms. Off the main thread, the toast is posted to
     * mainHandler through ActionCallback.
     */
    public final void showToast(Integer messageRes) {
        if (this.resumed || this.canLoadMore) {
            if (this.isActive() && this.isActive()) {
                long now = SystemClock.elapsedRealtime();
                long elapsed = now - this.lastToastTime;
                // lastToastTime changes only when a toast is shown. Example: after a toast at
                // 10000 ms, a call at 10200 is skipped because elapsed is 200, and one at 10350
                // passes.
                if (elapsed >= 350L) {
                    this.lastToastTime = now;
                    String message = this.getString(messageRes.intValue());
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(this, message, 0).show();
                    } else {
                        Handler handler = this.mainHandler;
                        ActionCallback task = new ActionCallback(15, this, message);
                        handler.post(task);
                    }
                }
            }
        }
    }

    /**
     * Switches between the list and the empty view. With no items, the empty view is VISIBLE (0)
     * and the recycler GONE (8); otherwise the reverse.
     */
    public final void updateEmptyState() {
        if (this.binding != null && this.isActive()) {
            boolean empty = this.items.isEmpty();
            int listVisibility = 0;
            int emptyVisibility;
            if (empty) {
                emptyVisibility = 0;
            } else {
                emptyVisibility = 8;
            }
            this.emptyView.setVisibility(emptyVisibility);
            ActivityCommentsBinding currentBinding = this.binding;
            RecyclerView list = (RecyclerView) currentBinding.recycler;
            if (empty) {
                listVisibility = 8;
            }
            list.setVisibility(listVisibility);
        }
    }

    /**
     * This DefaultLifecycleObserver callback is empty; onCreate registers the activity as its own
     * observer, but nothing runs here.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    /**
     * Inflates the layout and looks up every required view by id, throwing NullPointerException
     * that names the first missing one. It then requires a signed-in Firebase user and finishes
     * otherwise. Finally it builds the repository, styles the status bar and toolbar, configures
     * the recycler, refresh and highlight animation, and starts the first page load.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = this.getLayoutInflater().inflate(2131492895, null, false);
        // missingId and missingChildId are updated before each lookup, so the exception thrown
        // after the block names the view that was absent.
        int missingId = 2131296790;
        View emptyRoot = ViewBindings.findChildViewById(root, 2131296790);
        bindViews: {
            if (emptyRoot != null) {
                int missingChildId = 2131296702;
                if ((ImageView) ViewBindings.findChildViewById(emptyRoot, 2131296702) != null) {
                    missingChildId = 2131297306;
                    if ((TextView) ViewBindings.findChildViewById(emptyRoot, 2131297306) != null) {
                        missingChildId = 2131297307;
                        if ((TextView) ViewBindings.findChildViewById(emptyRoot, 2131297307) != null) {
                            EmptyStateBinding emptyState = new EmptyStateBinding((ConstraintLayout) emptyRoot);
                            missingId = 2131297115;
                            RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(root, 2131297115);
                            if (recycler != null) {
                                missingId = 2131297224;
                                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(root, 2131297224);
                                if (swipeRefresh != null) {
                                    missingId = 2131297527;
                                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, 2131297527);
                                    if (toolbar != null) {
                                        ConstraintLayout content = (ConstraintLayout) root;
                                        this.binding = new ActivityCommentsBinding(content, emptyState, recycler, swipeRefresh, toolbar, 6);
                                        this.setContentView(content);
                                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                        // Without a signed-in user there is no uid for the
                                        // repository, so the screen closes before anything else is
                                        // set up.
                                        if (user == null) {
                                            this.finish();
                                            return;
                                        }
                                        BlocksRepository repo = new BlocksRepository(this, FirebaseFirestore.getInstance(), user.getUid());
                                        this.repository = repo;
                                        repo.pending = new ResultDispatcher(this, 1);
                                        this.imageLoader = Glide.with(this);
                                        // The activity registers as its own lifecycle observer
                                        // here; onDestroy removes it.
                                        this.getLifecycle().addObserver(this);
                                        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                        Window window = this.getWindow();
                                        View decorView = this.getWindow().getDecorView();
                                        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                        AccountBinding controllerHelper = new AccountBinding(decorView);
                                        */
                                        View controllerHelper = decorView;
                                        // Every SDK branch builds the same
                                        // WindowInsetsControllerCompat from the window and the
                                        // decor view.
                                        int sdk = Build.VERSION.SDK_INT;
                                        WindowInsetsControllerCompat insetsController;
                                        if (sdk >= 30) {
                                            WindowInsetsController platformController = window.getInsetsController();
                                            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, controllerHelper);
                                            insetsController = api30Controller;
                                            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                            api30Controller.window = window;
                                            */
                                        } else {
                                            if (sdk >= 26) {
                                                insetsController = new WindowInsetsControllerCompat(window, controllerHelper);
                                            } else {
                                                if (sdk >= 23) {
                                                    insetsController = new WindowInsetsControllerCompat(window, controllerHelper);
                                                } else {
                                                    insetsController = new WindowInsetsControllerCompat(window, controllerHelper);
                                                }
                                            }
                                        }
                                        // Light status bars means dark icons, which stay readable
                                        // on the white status bar colour set above.
                                        insetsController.setAppearanceLightStatusBars(true);
                                        this.setSupportActionBar((MaterialToolbar) this.binding.toolbar);
                                        ActionBar bar = this.getSupportActionBar();
                                        if (bar != null) {
                                            bar.setTitle(2131886674);
                                            bar.setDisplayHomeAsUpEnabled(true);
                                        }
                                        ((MaterialToolbar) this.binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 14));
                                        LinearLayoutManager manager = new LinearLayoutManager(this);
                                        this.layoutManager = manager;
                                        manager.setInitialPrefetchItemCount(15);
                                        ((RecyclerView) this.binding.recycler).setLayoutManager(manager);
                                        ((RecyclerView) this.binding.recycler).setHasFixedSize(true);
                                        ((RecyclerView) this.binding.recycler).setItemAnimator(null);
                                        RecyclerView list = (RecyclerView) this.binding.recycler;
                                        RecyclerView.RecycledViewPool pool = this.viewPool;
                                        list.setRecycledViewPool(pool);
                                        int cacheSize = 20;
                                        // View type 0 may keep up to 20 recycled views in the
                                        // pool.
                                        pool.setMaxRecycledViews(0, 20);
                                        // Devices with more memory keep more item views cached, up to 100.
                                        ActivityManager activityManager = (ActivityManager) this.getSystemService("activity");
                                        // If no ActivityManager is returned, the item view cache
                                        // stays at 20.
                                        if (activityManager != null) {
                                            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                            activityManager.getMemoryInfo(memoryInfo);
                                            // The factor depends on total memory in MB. Example:
                                            // 3072 MB gives factor 4, so the cache is 20 * 4 = 80;
                                            // 512 MB or less gives 40, and up to 1024 MB gives 60.
                                            long totalMb = memoryInfo.totalMem / 1048576L;
                                            int factor;
                                            if (totalMb <= 512L) {
                                                factor = 2;
                                            } else {
                                                if (totalMb <= 1024L) {
                                                    factor = 3;
                                                } else {
                                                    factor = 4;
                                                }
                                            }
                                            cacheSize *= factor;
                                            cacheSize = Math.min(cacheSize, 100);
                                        }
                                        ((RecyclerView) this.binding.recycler).setItemViewCacheSize(cacheSize);
                                        ((SwipeRefreshLayout) this.binding.swipeRefresh).setOnRefreshListener(new ActivityCallback(this, 2));
                                        ((SwipeRefreshLayout) this.binding.swipeRefresh).setDistanceToTriggerSync(200);
                                        // The empty view starts hidden; updateEmptyState, called
                                        // from finishRefresh, shows it when a load ends with no
                                        // items.
                                        this.emptyView = ((EmptyStateBinding) this.binding.emptyState).root;
                                        this.emptyView.setVisibility(8);
                                        // Interpolates ARGB from activeColor to inactiveColor over
                                        // 500 ms, and the listener receives each step;
                                        // finishRefresh starts it after a pull-to-refresh.
                                        this.highlightAnimator = ValueAnimator.ofArgb(activeColor, inactiveColor);
                                        this.highlightAnimator.setDuration(500L);
                                        this.highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 7));
                                        // The adapter is given items itself, so addItems and
                                        // onTrimMemory change the list in place and then only
                                        // notify the adapter.
                                        BlocksAdapter blocksAdapter = this.adapter = new BlocksAdapter(this.items, this.itemListener);
                                        ((RecyclerView) this.binding.recycler).setAdapter(blocksAdapter);
                                        ((RecyclerView) this.binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 5));
                                        // The first load is a non-refresh fetch, so no spinner is
                                        // shown.
                                        this.fetchPage(false);
                                        return;
                                    }
                                }
                            }
                            break bindViews;
                        }
                    }
                }
                throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(missingChildId)));
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        // Tears down in order. Marking the activity destroyed turns isActive false. Subscriptions
        // and posted callbacks are dropped, the animation is cancelled, and the adapter and layout
        // manager are detached. The repository's cache is shut down before the references are
        // cleared.
        this.destroyed.set(true);
        this.resumed = false;
        this.loading.set(false);
        this.getLifecycle().removeObserver(this);
        // clear() disposes every pending load, so no result is delivered after teardown.
        this.disposables.clear();
        // A null token removes every callback and message, including toasts posted by showToast.
        this.mainHandler.removeCallbacksAndMessages(null);
        ValueAnimator animator = this.highlightAnimator;
        if (animator != null) {
            animator.cancel();
            this.highlightAnimator = null;
        }
        ActivityCommentsBinding currentBinding = this.binding;
        if (currentBinding != null) {
            ((RecyclerView) currentBinding.recycler).setAdapter(null);
            ((RecyclerView) this.binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) this.binding.recycler).setLayoutManager(null);
            this.binding = null;
        }
        this.viewPool.clear();
        this.emptyView = null;
        this.layoutManager = null;
        BlocksRepository repo = this.repository;
        if (repo != null) {
            BlocksCacheManager cache = repo.cache;
            // Pending entries are dropped and any scheduled flush is cancelled without
            // interrupting it; flushPendingWrites then runs once before the scheduler is shut
            // down.
            cache.pending.clear();
            Future pendingFlush = (ScheduledFuture) cache.pendingFlush.getAndSet(null);
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            cache.flushPendingWrites();
            cache.scheduler.shutdown();
            try {
                // An error while saving the cache snapshot is ignored, so teardown continues.
                com.bumptech.glide.d_2.C(cache.userPrefs, cache.userCache.snapshot());
            } catch (Exception ignored) {
            }
            ExecutorService executorService = cache.ioExecutor;
            // Waits up to 2 seconds for queued work, then forces shutdown. If the wait is
            // interrupted, shutdown is forced and the thread's interrupt flag is restored.
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(2L, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
            DiskCache diskCache = cache.diskCache;
            if (diskCache != null) {
                try {
                    // A failure to close the disk cache is ignored.
                    diskCache.close();
                } catch (Exception ignored) {
                }
            }
            cache.writeQueue.clear();
            this.repository = null;
        }
        this.adapter = null;
        this.imageLoader = null;
        // super.onDestroy runs last, after all of the activity's own state is released.
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Stops the spinner, drops posted callbacks, marks the app as background in
        // ActivityTracker and pauses Glide requests; with resumed false, showToast still shows
        // toasts while canLoadMore is true.
        super.onPause();
        this.resumed = false;
        ActivityCommentsBinding currentBinding = this.binding;
        if (currentBinding != null) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) currentBinding.swipeRefresh;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        RequestManager glide = this.imageLoader;
        if (glide != null) {
            glide.pauseRequests();
        }
    }

    @Override
    public final void onResume() {
        // Mirrors onPause and turns cache writes back on, which onTrimMemory may have suppressed.
        super.onResume();
        this.resumed = true;
        BlocksRepository repo = this.repository;
        if (repo != null) {
            repo.cache.suppressWrites.set(false);
        }
        ActivityTracker.instance.setForeground(true);
        RequestManager glide = this.imageLoader;
        if (glide != null) {
            glide.resumeRequests();
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onTrimMemory(int level) {
        // At level 80 (TRIM_MEMORY_COMPLETE) or above, drops all loaded items, resets the
        // adapter's id map and counter, and reopens paging. At 60 (TRIM_MEMORY_MODERATE) or above,
        // it also caps the repository cache at 30 entries and suppresses cache writes until
        // onResume.
        super.onTrimMemory(level);
        int clearLevel = 80;
        if (level >= clearLevel) {
            // The size is read before clear so the removal notice covers the old range; for
            // example, 25 items give notifyItemRangeRemoved(0, 25).
            int removed = this.items.size();
            this.items.clear();
            this.seenIds.clear();
            BlocksAdapter blocksAdapter = this.adapter;
            if (blocksAdapter != null) {
                blocksAdapter.idByKey.clear();
                BlocksAdapter currentAdapter = this.adapter;
                currentAdapter.nextId = 0L;
                if (removed > 0) {
                    currentAdapter.notifyItemRangeRemoved(0, removed);
                }
            }
            this.updateEmptyState();
            this.hasMore = true;
            this.canLoadMore = true;
        }
        BlocksRepository repo = this.repository;
        if (repo != null) {
            if (level >= 60) {
                // Keep only the first 30 cached entries.
                BlocksCacheManager cache = repo.cache;
                cache.suppressWrites.set(true);
                // The lock is released both on the normal path and on an exception, which is
                // rethrown after unlocking.
                ReentrantReadWriteLock.WriteLock lock = cache.writeLock;
                lock.lock();
                ArrayList entries = cache.blockList;
                try {
                    if (entries.size() > 30) {
                        // subList is a view, so clearing it removes indices 30 onward from
                        // blockList itself. Each removed non-null entry's userId is first taken
                        // out of knownBlockIds. Example: 45 entries leave 30, and cachedCount
                        // becomes 30.
                        List overflow = entries.subList(30, entries.size());
                        Iterator iterator = overflow.iterator();
                        while (iterator.hasNext()) {
                            BlockEntry entry = (BlockEntry) iterator.next();
                            if (entry == null) {
                                continue;
                            } else {
                                cache.knownBlockIds.remove(entry.userId);
                            }
                        }
                        overflow.clear();
                        cache.cachedCount.set(entries.size());
                    }
                    lock.unlock();
                } catch (Throwable e) {
                    lock.unlock();
                    throw e;
                }
            }
        }
    }

    /**
     * This lifecycle callback is empty; teardown happens in the activity's own onDestroy.
     */
    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }
}
