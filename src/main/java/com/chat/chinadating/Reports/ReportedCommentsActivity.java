/*
 * Shows a paged, admin-only list of reported comments, backed by a ReportPagingCache. onCreate
 * checks sign-in and admin rights, sets up the RecyclerView and starts the first load. loadReports
 * either reads the cached list and then queries the server, or falls back to loadMore, which
 * fetches a page starting at the current list size. RxJava runs the work on io threads and
 * delivers results on the main thread to handler objects built with this activity. The loading
 * flag, the seenKeys set and the cache's latestCursor are shared between loads, and onTrimMemory
 * and onDestroy release the list and cache state.
 */
package com.chat.chinadating.Reports;

import app.listeners.AdminCache;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.CommentReport;
import app.listeners.PaginationScrollListener;
import app.listeners.ReportedCommentsCallback;
import app.listeners.ReportedCommentsClickListener;
import app.listeners.ReportedCommentsHandler;
import app.listeners.UiTaskRunner;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/
import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.DefaultLifecycleObserver;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CommentsActivityHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import databinding.ReportedCommentsBinding;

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

import app.chat.DiskCache;

import callbacks.CacheListener;

import androidx.lifecycle.LifecycleOwner;

/**
 * Implements ComponentCallbacks2 to receive onTrimMemory, and registers itself as a
 * DefaultLifecycleObserver whose callbacks are all empty.
 */
public final class ReportedCommentsActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    public static final int DEFAULT_CODE = 0;
    /**
     * Start and end of the highlight fade; the end color has alpha 00, so the fade finishes fully
     * transparent.
     */
    public static final int colorStart = Color.parseColor("#107BC863");
    public static final int colorEnd = Color.parseColor("#00FFFFFF");

    /**
     * The casts are needed because each builder call returns the base options type; lock() makes
     * the shared static instance reject further changes.
     */
    public static final RequestOptions glideOptions = (RequestOptions)
            ((RequestOptions) ((RequestOptions)
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .timeout(1500))
                    .lock();

    public final CompositeDisposable disposables = new CompositeDisposable();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Backing list of the adapter, so every change to it must be followed by a matching notify
     * call, as in addReports and onTrimMemory.
     */
    public final ArrayList reports = new ArrayList();
    /**
     * commentKey of every report already added; onTrimMemory clears it together with reports so
     * the two stay in step.
     */
    public final HashSet seenKeys = new HashSet();
    public ReportPagingCache reportsLoader;
    public LinearLayoutManager layoutManager;
    public ReportAdapter adapter;
    public ReportedCommentsBinding binding;
    public ValueAnimator highlightAnimator;
    public RequestManager glideManager;
    public LinearLayout emptyView;

    /**
     * Set first thing in onDestroy so that async results arriving later find isActive() false.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean toastEnabled = true;
    /**
     * Claimed with getAndSet in loadReports so only one load runs at a time; released in
     * onLoadFinished, onTrimMemory and onDestroy.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    public boolean refreshRequested = true;
    /**
     * Time of the last toast shown, in elapsedRealtime milliseconds; showToast drops any toast
     * within 350 ms of it.
     */
    public volatile long lastToastTime = 0L;

    public final CommentsActivityHolder adapterCallback = new CommentsActivityHolder((Object) this, 1);

    /**
     * Releases the loading flag on every path, including when the activity is no longer active. If
     * the swipe spinner was showing, it also jumps to the top and replays the highlight,
     * cancelling a running one so it restarts from colorStart. Exceptions from that step are
     * ignored so the flag is still cleared.
     */
    public final void onLoadFinished() {
        updateEmptyState();
        if (binding == null || !isActive()) {
            loading.set(false);
            return;
        }
        SwipeRefreshLayout sw = binding.swipeRefresh;
        boolean wasRefreshing = sw.isRefreshing();
        sw.setRefreshing(false);
        if (wasRefreshing && binding != null && isActive() && highlightAnimator != null) {
            try {
                layoutManager.scrollToPositionWithOffset(0, 0);
                if (highlightAnimator.isRunning()) {
                    highlightAnimator.cancel();
                }
                highlightAnimator.start();
            } catch (Exception e) {
            }
        }
        loading.set(false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes before any field is set up. onDestroy still runs after this, and its null
        // checks on binding and reportsLoader cover this early exit.
        com.google.firebase.auth.FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || !AdminCache.isAllowed(this)) {
            finish();
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(2131492902, null, false);
        binding = ReportedCommentsBinding.bind(view);
        setContentView(binding.getRoot());

        // The cache is keyed by the signed-in user's uid.
        reportsLoader = new ReportPagingCache(this, FirebaseFirestore.getInstance(), currentUser.getUid());
        glideManager = Glide.with(this);

        getLifecycle().addObserver(this);

        Window window = getWindow();
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        View decorView = getWindow().getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 keyboardController = new c0(decorView);
        */
        View keyboardController = decorView;
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdk >= 30) {
            WindowInsetsControllerCompat controller30 = new WindowInsetsControllerCompat(window, keyboardController);
            insetsController = controller30;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            controller30.c = window;
            */
        } else {
            insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : sdk >= 23 ? new WindowInsetsControllerCompat(window, keyboardController)
                    : new WindowInsetsControllerCompat(window, keyboardController);
        }
        // The status bar is white, so its icons are switched to the dark style to stay visible.
        insetsController.setAppearanceLightStatusBars(true);

        setSupportActionBar(binding.toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Reported Comments");
            ab.setDisplayHomeAsUpEnabled(true);
        }
        binding.toolbar.setNavigationOnClickListener(new ReportedCommentsClickListener(this, 0));

        // Orientation 1 is vertical, not reversed.
        layoutManager = new LinearLayoutManager(this, 1, false);
        layoutManager.setInitialPrefetchItemCount(15);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        // With no item animator, inserts and removals appear at once. The shared pool keeps up to
        // 20 recycled views of view type 0.
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 20);

        // Scale the item view cache with the device's total memory
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 20 is used only if the ActivityManager is unavailable. Otherwise total RAM picks the
        // size: 512 MB gives 40, 768 MB gives 60 and 3072 MB gives 80.
        int cacheSize = 20;
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            long totalMemMB = mi.totalMem / (1024 * 1024);
            cacheSize = totalMemMB <= 512 ? 40 : totalMemMB <= 1024 ? 60 : 80;
            cacheSize = Math.min(cacheSize, 100);
        }
        binding.recyclerView.setItemViewCacheSize(cacheSize);

        binding.swipeRefresh.setOnRefreshListener(new ReportedCommentsHandler(this, 4));
        // The pull distance is in pixels.
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.retryButton.setVisibility(View.VISIBLE);
        binding.retryButton.setOnClickListener(new ReportedCommentsClickListener(this, 1));

        emptyView = binding.emptyStub.root;
        // Hidden until updateEmptyState finds the list empty.
        emptyView.setVisibility(View.GONE);

        // ofArgb blends the colors channel by channel over 500 ms.
        highlightAnimator = ValueAnimator.ofArgb(colorStart, colorEnd);
        highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 1));

        // The adapter shares the reports list, so it sees additions without a copy.
        adapter = new ReportAdapter(reports, adapterCallback);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.addOnScrollListener(new PaginationScrollListener(this, 0));

        // This is not a refresh, so no spinner is shown for the first load.
        loadReports(false);
    }

    /**
     * Returns at once if a load is already running. If the activity is inactive, it releases the
     * claimed flag and returns. A refresh shows the spinner and sets refreshRequested. With a
     * known newest cursor and a non-empty list, it chains a cached-list read with a server fetch;
     * otherwise it starts a page load.
     */
    public final void loadReports(boolean isRefresh) {
        if (loading.getAndSet(true)) return;
        if (!isActive()) {
            loading.set(false);
            return;
        }

        if (isRefresh && binding != null) {
            binding.swipeRefresh.setRefreshing(true);
        }
        if (isRefresh) refreshRequested = true;

        // latestCursor only moves forward, and it is advanced by addReports when reports are added
        // at the front.
        Timestamp latestCursor = (Timestamp) reportsLoader.latestCursor.get();
        if (latestCursor != null && !reports.isEmpty()) {
            ReportPagingCache finalCache = reportsLoader;

            CachedListCallable cachedListCallable =
                    new CachedListCallable(finalCache, isRefresh, 0);
            Single cachedObs = Single.fromCallable(cachedListCallable)
                    .subscribeOn(Schedulers.io());

            final ServerFetchFunction serverFetch =
                    new ServerFetchFunction(finalCache, isRefresh, 0);

            Scheduler d1 = AndroidSchedulers.mainThread();

            ReportedCommentsCallback cbSuccess =
                    new ReportedCommentsCallback(this, isRefresh, 0);
            ReportedCommentsCallback cbError =
                    new ReportedCommentsCallback(this, isRefresh, 1);

            // flatMap starts the server fetch only after the cached read succeeds, and observeOn
            // delivers both outcomes on the main thread. Adding the disposable lets onDestroy
            // cancel the chain.
            Disposable obs =
                    cachedObs.flatMap(serverFetch).observeOn(d1).subscribe(cbSuccess, cbError);

            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            java.util.Objects.requireNonNull(obs, "observer is null");
            try {
                v5.i_2 wrapper = new v5.i_2(obs, d1);
                java.util.Objects.requireNonNull(wrapper, "observer is null");
                try {
                    cachedObs.b(new v5.g_2(wrapper,
                            serverFetch, 0));
                } catch (NullPointerException npe) {
                    throw npe;
                } catch (Throwable ex) {
                    com.bumptech.glide.c_2.z(ex);
                    NullPointerException npe2 = new NullPointerException("subscribeActual failed");
                    npe2.initCause(ex);
                    throw npe2;
                }
            } catch (NullPointerException npe) {
                throw npe;
            } catch (Throwable exc) {
                throw j1.d_2.g(exc, "subscribeActual failed", exc);
            }
            */

            disposables.add(obs);

        } else {
            // No cursor yet, or an empty list: load a page instead. loadMore does not check the
            // loading flag, so this branch relies on the flag already claimed above.
            loadMore();
        }
    }

    /**
     * The page offset is the list size captured now, so items added while the lookup runs do not
     * shift it. The cache lookup runs on an io thread, and ReportPageMapper turns its result into
     * the next Single.
     */
    public final void loadMore() {
        ReportPagingCache finalCache = reportsLoader;
        int currentSize = reports.size();

        CacheLookupCallable cacheLookupCallable =
                new CacheLookupCallable(finalCache, currentSize, 1);
        Single cacheCheck = Single.fromCallable(cacheLookupCallable)
                .subscribeOn(Schedulers.io());

        Single fetchSource = cacheCheck.flatMap(
                new ReportPageMapper(finalCache, currentSize, 2)
        );

        // While cursorsLoaded is false, defer builds the chain only when it is subscribed, and
        // delaySubscription holds that subscription back until reportFlow signals.
        if (!(finalCache.cursorsLoaded.get())) {
            Single deferred = Single.defer(
                    new CacheListener(fetchSource, 8)
            );
            fetchSource = deferred.delaySubscription(finalCache.reportFlow);
        }

        Scheduler d = AndroidSchedulers.mainThread();

        Disposable obs = fetchSource.observeOn(d).subscribe(
                new ReportedCommentsHandler(this, 5),
                new ReportedCommentsHandler(this, 6));

        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(obs, "observer is null");
        try {
            fetchSource.b(new v5.i_2(obs, d));
        } catch (NullPointerException npe) {
            throw npe;
        } catch (Throwable t) {
            throw j1.d_2.g(t, "subscribeActual failed", t);
        }
        */

        disposables.add(obs);
    }

    /**
     * seenKeys.add returns false for a key it already has, so duplicates are dropped both against
     * earlier loads and within this batch. For example, items [A, B, A] with A already seen leave
     * only [B]. An empty input, or a batch of nothing but duplicates, returns without notifying
     * the adapter.
     */
    public final void addReports(@NonNull List items, boolean atFront, boolean scrollToTop) {
        if (!isActive() || items.isEmpty()) return;

        int count = items.size();
        ArrayList unique = new ArrayList(count);

        for (int i = 0, n = items.size(); i < n; i++) {
            CommentReport report = (CommentReport) items.get(i);
            if (seenKeys.add(report.commentKey)) {
                unique.add(report);
            }
        }
        if (unique.isEmpty()) return;

        if (atFront) {
            // The code treats the first unique item's timestamp as the newest. The loop only ever
            // raises latestCursor: with a cursor of 10:00, a 10:05 item replaces it, while a 09:55
            // item stops the loop. A failed compareAndSet means another thread changed the value,
            // so the loop reads it again.
            Timestamp newestTs = ((CommentReport) unique.get(0)).author;
            if (newestTs != null) {
                ReportPagingCache cache = reportsLoader;
                while (true) {
                    Timestamp current = (Timestamp) cache.latestCursor.get();
                    if (current != null && newestTs.compareTo(current) <= 0) {
                        break;
                    }
                    if (cache.latestCursor.compareAndSet(current, newestTs)) {
                        break;
                    }
                }
            }
        }

        // The position is taken before addAll changes the size.
        int insertPos = atFront ? 0 : reports.size();
        if (atFront) {
            reports.addAll(0, unique);
        } else {
            reports.addAll(unique);
        }

        if (adapter != null) {
            adapter.notifyItemRangeInserted(insertPos, unique.size());
        }
        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Clears the pending flag even when the activity is inactive, but touches the views only while
     * it is active.
     */
    public final void resetRefreshing() {
        pending.set(false);
        if (binding != null && isActive()) {
            binding.swipeRefresh.setRefreshing(false);
            binding.retryButton.setEnabled(true);
        }
    }

    /**
     * Becomes false as soon as onDestroy starts or finish() has been called.
     */
    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    /**
     * Shows toasts only while resumed, or while toastEnabled is set. Take toasts requested at
     * 1000, 1200 and 1400 ms: the first is shown, the second is dropped 200 ms later, and the
     * third is shown 400 ms after the first. Calls from other threads are posted to the main
     * handler, and onPause removes those posts.
     */
    public final void showToast(String message) {
        if ((resumed || toastEnabled) && isActive()) {
            if (!isActive() || message == null) return;

            long now = SystemClock.elapsedRealtime();
            long elapsed = now - lastToastTime;
            if (elapsed < 350) return;
            lastToastTime = now;

            final String msg = message.toString();
            Looper looper = Looper.myLooper();

            if (looper == Looper.getMainLooper()) {
                Context ctx = this;
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            } else {
                mainHandler.post(new UiTaskRunner(1, this, msg));
            }
        }
    }

    /**
     * Swaps the list and the empty view so that exactly one of them is visible.
     */
    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;

        boolean empty = reports.isEmpty();
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        binding.recyclerView.setVisibility(empty != false ? View.GONE : View.VISIBLE);
    }

    /**
     * Level 80 and above wipes the in-memory list, the dedup keys and the adapter's id map. It
     * removes the rows using the size taken before clearing, and resets the flags so the next load
     * starts fresh. Level 60 and above also trims the comment cache. Writes stay suppressed from
     * then until onResume turns them back on.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 80) {
            int size = reports.size();
            reports.clear();
            seenKeys.clear();
            if (adapter != null) {
                adapter.idMap.clear();
                adapter.nextId = 0L;
                if (size > 0) {
                    adapter.notifyItemRangeRemoved(0, size);
                }
            }
            updateEmptyState();
            refreshRequested = true;
            toastEnabled = true;
            loading.set(false);
        }
        ReportPagingCache cache = reportsLoader;
        if (cache != null && level >= 60) {
            ReportedCommentsCacheManager cm = cache.commentCache;
            cm.suppressWrites.set(true);
            cm.writeLock.lock();
            try {
                // Keep only the first 30 cached comments
                if (cm.comments.size() > 30) {
                    // subList is a view, so clearing it removes those entries from comments
                    // itself. Their ids are dropped from the index map and commentIds first. For
                    // example, 45 cached entries lose positions 30 to 44, and totalCount becomes
                    // 30.
                    List excess = cm.comments.subList(30, cm.comments.size());
                    ConcurrentHashMap map = (ConcurrentHashMap) cm.index.get();
                    for (CachedReport cp : (List<CachedReport>) excess) {
                        if (cp != null) {
                            map.remove(cp.id);
                            cm.commentIds.remove(cp.id);
                        }
                    }
                    excess.clear();
                    cm.totalCount.set(cm.comments.size());
                }
            } finally {
                cm.writeLock.unlock();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Admin rights are checked again on every resume, not only in onCreate.
        if (!AdminCache.isAllowed(this)) {
            finish();
            return;
        }
        resumed = true;
        ReportPagingCache cache = reportsLoader;
        if (cache != null) {
            cache.commentCache.suppressWrites.set(false);
        }
        RequestManager gm = glideManager;
        if (gm != null) gm.resumeRequests();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // The spinner is stopped, and pending main-thread posts (including queued toasts) are
        // dropped, while the activity is hidden.
        if (binding != null) {
            SwipeRefreshLayout sw = binding.swipeRefresh;
            if (sw.isRefreshing()) sw.setRefreshing(false);
        }
        mainHandler.removeCallbacksAndMessages(null);

        RequestManager gm = glideManager;
        if (gm != null) gm.pauseRequests();
    }

    @Override
    public final void onDestroy() {
        // destroyed is set before anything is released, so callbacks still in flight see the
        // activity as inactive and leave the views alone.
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        getLifecycle().removeObserver(this);
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        if (binding != null) {
            // Detaching the adapter, the scroll listeners and the layout manager lets the
            // RecyclerView drop its references to this activity's objects.
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.clearOnScrollListeners();
            binding.recyclerView.setLayoutManager(null);
            binding = null;
        }

        viewPool.clear();
        emptyView = null;
        layoutManager = null;

        ReportPagingCache cache = reportsLoader;
        if (cache != null) {
            // Pending cursors are saved before pendingCursors is cleared; clearing first would
            // lose them.
            cache.savePendingCursors();
            cache.pages.clear();
            cache.pendingCursors.clear();
            ReportedCommentsCacheManager cm = cache.commentCache;
            cm.comments.clear();
            // cancel(false) lets a flush that is already running finish; the queue is then drained
            // before the scheduler shuts down.
            Future st = (ScheduledFuture) cm.pendingFlush.getAndSet(null);
            if (st != null) st.cancel(false);
            cm.drainQueue();
            ExecutorService we = cm.scheduler;
            we.shutdown();
            try {
                // Waits up to 2 seconds for queued tasks before forcing a stop. After an
                // interrupt, it forces a stop and restores the interrupt flag for callers.
                if (!we.awaitTermination(2, TimeUnit.SECONDS)) we.shutdownNow();
            } catch (InterruptedException e) {
                we.shutdownNow();
                Thread.currentThread().interrupt();
            }
            try {
                // cm.userPrefs and a snapshot of cm.userCache are passed to d_2.C. Any exception
                // is ignored so shutdown carries on.
                com.bumptech.glide.d_2.C(cm.userPrefs, cm.userCache.snapshot());
            } catch (Exception e) {
            }
            // The writer executor is shut down after that call, with the same 2-second wait and
            // the same interrupt handling.
            ExecutorService re = cm.writer;
            re.shutdown();
            try {
                if (!re.awaitTermination(2, TimeUnit.SECONDS)) re.shutdownNow();
            } catch (InterruptedException e) {
                re.shutdownNow();
                Thread.currentThread().interrupt();
            }
            DiskCache diskCache = cm.diskCache;
            if (diskCache != null) {
                try {
                    diskCache.close();
                } catch (Exception e) {
                }
            }
            cm.queue.clear();
            reportsLoader = null;
        }

        adapter = null;
        glideManager = null;
        super.onDestroy();
    }

    /**
     * These observer callbacks are empty; the Activity overrides above do all the lifecycle work.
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

    @Override
    public final void onStart(LifecycleOwner owner) {
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
    }
}
