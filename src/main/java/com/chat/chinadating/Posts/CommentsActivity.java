/*
 * Shows the comments of one post, chosen by the "post_uid" intent extra, to a signed-in Firebase
 * user, and lets them open a reply screen and pull to refresh. onCreate checks the views and the
 * user, then builds the repository, list, animator and result launcher before starting the first
 * load. Each load runs a RxJava chain on the io scheduler and hands results to callbacks on the
 * main thread. The `loading` flag allows one load at a time, and `items` plus `seenIds` hold the
 * deduplicated list the adapter draws. onTrimMemory and onDestroy shrink or tear down the
 * repository's cache, executors and cursors.
 */
package com.chat.chinadating.Posts;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.AccountBinding;
*/
import androidx.core.view.WindowInsetsControllerCompat;
import app.chat.handlers.ActivityTracker;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.BannerAds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Completable;
import callbacks.CacheListener;

import androidx.core.content.ContextCompat;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import com.bumptech.glide.request.RequestOptions;

import app.ui.DelegatingCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import androidx.appcompat.app.AppCompatActivity;

import J4.ActivityCommentsBinding;

import com.google.firebase.Timestamp;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import app.chat.DiskCache;

import app.chat.messages.DispatchTask;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.posts.CommentsCallback;
import app.posts.CommentsLoadObserver;
import app.posts.CommentsQuery;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommentsActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    // ================= CONSTANTS =================
    public static final int HIGHLIGHT_START = Color.parseColor("#107BC863");
    // Read (and unused) by its callbacks in app.posts
    public static final int TAG = 0;
    public static final int HIGHLIGHT_END = Color.parseColor("#00FFFFFF");
    /**
     * Shared Glide options with automatic disk caching and a 1500 ms timeout; lock() makes the
     * instance immutable, so the static object can be reused without any caller changing it.
     */
    public static final RequestOptions REQUEST_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .timeout(1500)
            .lock();

    // ================= CORE COMPONENTS =================
    public ActivityCommentsBinding binding;
    public LinearLayoutManager layoutManager;
    public CommentsPostsAdapter adapter;
    /**
     * Holds latestTimestamp, the cache manager and the cursors; it stays null if onCreate finishes
     * early, and onDestroy sets it back to null after teardown.
     */
    public CommentsRepository repository;

    // ================= MEMORY OPTIMIZATION =================
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Delivers toasts requested off the main thread; onPause and onDestroy drop whatever is still
     * queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The adapter draws this same list, so every change below is followed by a matching
     * notifyItemRange call to keep the two in step.
     */
    public final ArrayList<CommentsQuery> items = new ArrayList<>();
    /**
     * Keys of every comment already added; addComments drops any comment whose key is here, and
     * onTrimMemory clears it together with items.
     */
    public final HashSet<String> seenIds = new HashSet<>();
    /**
     * Set first thing in onDestroy; canUpdate reads it so late async results do nothing after
     * teardown has begun.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    // ================= LIFECYCLE MANAGEMENT =================
    public volatile boolean resumed = false;
    /**
     * Guards against overlapping loads; loadComments sets it, while finishRefresh and onDestroy
     * clear it.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);

    // ================= OTHER COMPONENTS =================
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    /**
     * Set to true on a forced refresh and after the list is wiped by a memory trim.
     */
    public boolean scrollToTop = true;
    public boolean hasMorePages = true;
    public ActivityResultLauncher<Intent> launcher;
    public String postUid, userId;
    public FirebaseFirestore firestore;
    public ValueAnimator highlightAnimator;
    public RequestManager requestManager;
    public final DelegatingCallback callback = new DelegatingCallback(this, 19);
    /**
     * elapsedRealtime of the last toast shown, used by showToast for a 350 ms throttle.
     */
    public volatile long lastToastTime = 0;

    // ================= INITIALIZATION =================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout with no parent; the root becomes the content view once every
        // required child is found.
        View root = getLayoutInflater().inflate(2131493042, null, false);
        ActivityCommentsBinding inflated = null;
        // missingId is moved forward before each lookup, so when a lookup fails it still names
        // that view, and the exception message names the first missing view.
        int missingId = 2131296377;
        FrameLayout adContainer = (FrameLayout) ViewBindings.findChildViewById(root, 2131296377);
        if (adContainer != null) {
            missingId = 2131296398;
            if ((AppBarLayout) ViewBindings.findChildViewById(root, 2131296398) != null) {
                missingId = 2131297128;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, 2131297128);
                if (recyclerView != null) {
                    missingId = 2131297234;
                    SwipeRefreshLayout swipeRefresh =
                            (SwipeRefreshLayout) ViewBindings.findChildViewById(root, 2131297234);
                    if (swipeRefresh != null) {
                        missingId = 2131297531;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(root, 2131297531);
                        if (toolbar != null) {
                            // The binding is built only when all five views were found; any
                            // missing view leaves inflated as null.
                            inflated = new ActivityCommentsBinding((CoordinatorLayout) root,
                                    adContainer, recyclerView, swipeRefresh, toolbar, 14);
                        }
                    }
                }
            }
        }
        // For example, if the RecyclerView lookup returns null, missingId still holds the
        // RecyclerView id, and the resource name of that id goes into the message.
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);

        // A missing extra gives null here, and that ends the screen after the sign-in check below.
        postUid = getIntent().getStringExtra("post_uid");

        com.google.firebase.auth.FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Returning here skips the rest of setup, so repository, requestManager, adapter and
        // layoutManager stay null; onPause and onDestroy check for that.
        if (firebaseUser == null) {
            finish();
            return;
        }

        firestore = FirebaseFirestore.getInstance();
        userId = firebaseUser.getUid();

        if (postUid == null) {
            finish();
            return;
        }

        // Must exist before loadComments runs, because loadComments reads
        // repository.latestTimestamp with no null check.
        repository = new CommentsRepository(this, firestore, postUid);
        requestManager = Glide.with(this);

        // Registers the empty LifecycleOwner callbacks at the end of the class; onDestroy removes
        // the registration.
        getLifecycle().addObserver(this);

        // White status bar with dark icons
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this, android.R.color.white)
        );

        Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding keyboardController = new AccountBinding(getWindow().getDecorView());
        */
        View decorView = getWindow().getDecorView();
        // Picks a compat insets controller for the window and decor view by API level; it is used
        // only to set the status-bar icon style.
        int sdkInt = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        if (sdkInt >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller =
                    new WindowInsetsControllerCompat(window, decorView);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = sdkInt >= 26 ? new WindowInsetsControllerCompat(window, decorView)
                    : sdkInt >= 23 ? new WindowInsetsControllerCompat(window, decorView)
                    : new WindowInsetsControllerCompat(window, decorView);
        }
        // Dark status-bar icons, so they stay visible on the white status-bar colour set just
        // above.
        insetsController.setAppearanceLightStatusBars(true);

        // The toolbar becomes the action bar, so the title and up arrow below appear on it.
        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_comments);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((Toolbar) binding.toolbar)
                .setNavigationOnClickListener(new ViewClickHandler(this, 29));

        // LayoutManager configuration
        layoutManager = new LinearLayoutManager(this);

        layoutManager.setInitialPrefetchItemCount(15);

        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

        // ViewPool configuration
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);
        // Lets the shared pool keep up to 30 recycled views of view type 0; onDestroy clears the
        // pool.
        viewPool.setMaxRecycledViews(0, 30);

        // Optimize item view cache based on device memory
        ActivityManager activityManager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        // Default used when ActivityManager is unavailable; otherwise it is replaced by a size
        // based on total device RAM.
        int cacheSize = 30;
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Integer division turns bytes into whole megabytes; for example, 3,221,225,472 bytes
            // gives 3072.
            long totalMemMB = memoryInfo.totalMem / (1024 * 1024);

            // Sizes come out as 60 for 512 MB or less, 90 for up to 1024 MB and 120 capped to 100
            // above that; for example, 3072 MB takes the last branch and gets 100.
            if (totalMemMB <= 512) {
                cacheSize = Math.min(30 * 2, 100);
            } else if (totalMemMB <= 1024) {
                cacheSize = Math.min(30 * 3, 100);
            } else {
                cacheSize = Math.min(30 * 4, 100);
            }
        }
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

        // SwipeRefresh configuration
        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new CommentsCallback(this, 1));
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        // Highlight animator
        highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_START, HIGHLIGHT_END);
        // A 500 ms fade; the update listener receives each interpolated ARGB value.
        highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 16));

        // Adapter configuration
        adapter = new CommentsPostsAdapter(items, callback);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        // Pagination
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 13));

        // Registered during onCreate, as registerForActivityResult requires before the activity
        // starts; results from ReplyActivity go to the callback passed here.
        launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new CommentsCallback(this, 2)
        );

        // First load without a forced refresh; latestTimestamp is still unset then, so the call
        // goes to loadNextPage.
        loadComments(false);
    }

    // ================= PAGINATION LOGIC =================

    public final void loadComments(boolean forceRefresh) {
        // Only the caller that flips the flag from false to true goes on, and any concurrent or
        // repeated call returns at once.
        if (!loading.compareAndSet(false, true)) return;
        // The flag has to be released here, or every later load would be refused.
        if (!canUpdate()) {
            loading.set(false);
            return;
        }

        // A forced refresh shows the spinner, and scrollToTop is set so the list can return to its
        // head.
        if (forceRefresh) {
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            }
            scrollToTop = true;
            // Don't clear existing data here - wait for new data
        }

        // Fetch newer comments once the newest timestamp is known
        if (repository.latestTimestamp.get() != null) {
            // Once a newest timestamp is known, newer comments are fetched instead of the next
            // page: the callable runs on io, PostsFetchTask flat-maps its result, and the
            // observers get it on the main thread together with forceRefresh.
            CommentsRepository repo = repository;
            CachedCommentsCallable newerCall = new CachedCommentsCallable(repo, forceRefresh, 0);
            Observable source = Observable.fromCallable(newerCall).subscribeOn(Schedulers.io());
            PostsFetchTask mapper = new PostsFetchTask(repo, 1);
            Scheduler mainThread = AndroidSchedulers.mainThread();
            CommentsLoadObserver onSuccess = new CommentsLoadObserver(this, forceRefresh, 0);
            CommentsLoadObserver onError = new CommentsLoadObserver(this, forceRefresh, 1);
            // Adding the subscription to disposables lets onDestroy cancel a fetch that is still
            // running.
            Disposable observer = source.flatMap(mapper).observeOn(mainThread).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                v5.ObserveOnHandler observeOn = new v5.ObserveOnHandler(observer, mainThread);
                Objects.requireNonNull(observeOn, "observer is null");
                try {
                    source.subscribeActual(new v5.MappingObserver(observeOn, mapper, 0));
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
                throw j1.Errors.toNullPointer(e, "subscribeActual failed", e);
            }
            */
            disposables.add(observer);
            // Returning keeps a newer-comments fetch from also starting a page load in the same
            // call.
            return;
        }
        loadNextPage();
    }

    // Load the page that follows the items already shown
    public final void loadNextPage() {
        CommentsRepository repo = repository;
        // The current item count is the page offset, read once so the callable and the mapper use
        // the same value; for example, 20 shown items give both of them 20.
        int size = items.size();
        CachedPageCallable pageCall = new CachedPageCallable(repo, size, 1);
        Observable subscribed = Observable.fromCallable(pageCall).subscribeOn(Schedulers.io());
        CommentPageMapper pageMapper = new CommentPageMapper(repo, size, 2);
        Observable source = subscribed.flatMap(pageMapper);
        // Until the repository is initialized, the page query is wrapped in Observable.defer and
        // chained after pageFlow with andThen, so it is subscribed only after pageFlow completes,
        // and an error from pageFlow goes straight to the error callback.
        if (!repo.initialized.get()) {
            CacheListener deferred = new CacheListener(source, 8);
            Observable deferredSource = Observable.defer(deferred);
            Completable cacheWriter = repo.pageFlow;
            source = cacheWriter.andThen(deferredSource);
        }
        Scheduler mainThread = AndroidSchedulers.mainThread();
        CommentsCallback onSuccess = new CommentsCallback(this, 3);
        CommentsCallback onError = new CommentsCallback(this, 4);
        // Page results and errors reach the callbacks on the main thread; the subscription is
        // tracked so onDestroy can dispose it.
        Disposable observer = source.observeOn(mainThread).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribeActual(new v5.ObserveOnHandler(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.Errors.toNullPointer(e, "subscribeActual failed", e);
        }
        */
        disposables.add(observer);
    }

    // ================= DATA MANAGEMENT =================

    public final void addComments(List<CommentsQuery> comments,
                                  boolean atTop,
                                  boolean fromDisk) {
        // An empty batch or a finishing activity returns before any state changes, and the loading
        // flag is left for the caller to clear.
        if (!canUpdate() || comments.isEmpty()) return;

        List<CommentsQuery> validItems = new ArrayList<>(comments.size());
        for (int i = 0, size = comments.size(); i < size; i++) {
            CommentsQuery item = comments.get(i);
            // HashSet.add returns false for a known key, which drops duplicates both against
            // earlier batches and within this one; for example, keys [a, b, a] with a already seen
            // keep only b.
            if (seenIds.add(item.key)) validItems.add(item);
        }

        if (validItems.isEmpty()) return;

        if (atTop) {
            // The first kept item is taken as the newest; getAndAccumulate keeps the later
            // timestamp, so a stored T10 becomes T12 when given T12 but stays T10 when given T8.
            Timestamp newest = validItems.get(0).timestamp;
            if (newest != null) {
                repository.latestTimestamp.getAndAccumulate(
                        newest,
                        (current, newTs) ->
                                (current == null || newTs.compareTo(current) > 0)
                                        ? newTs
                                        : current
                );
            }
        }

        // Top inserts go at 0 and other inserts go at the old size; for example, 5 items plus 3
        // new ones appended give notifyItemRangeInserted(5, 3).
        int insertPos = -1;
        int insertCount = validItems.size();

        if (atTop) {
            insertPos = 0;
            items.addAll(0, validItems);
        } else {
            insertPos = items.size();
            items.addAll(validItems);
        }

        if (adapter != null) {
            // An exact range notification lets the RecyclerView animate or bind only the new rows
            // instead of rebinding the whole list.
            adapter.notifyItemRangeInserted(insertPos, insertCount);
        }

        // Comments loaded from disk pull the view back to the first row; canUpdate is checked
        // again because the activity may be finishing by now.
        if (fromDisk && layoutManager != null && canUpdate()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    // ================= UI STATE MANAGEMENT =================

    public final void finishRefresh() {
        if (binding != null && canUpdate()) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            // The spinner state is read before it is hidden, so only a pull-to-refresh scrolls to
            // the top and plays the highlight, while ordinary page loads do not.
            boolean wasRefreshing = swipeRefresh.isRefreshing();
            swipeRefresh.setRefreshing(false);

            if (wasRefreshing && binding != null && canUpdate() && highlightAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    if (highlightAnimator.isRunning()) {
                        // Cancelling first makes a second refresh restart the fade from
                        // HIGHLIGHT_START instead of ignoring the new start call.
                        highlightAnimator.cancel();
                    }
                    highlightAnimator.start();
                } catch (Exception ignored) {
                }
            }
        }
        // The flag is cleared even when the activity can no longer update, so a load that finishes
        // during teardown never leaves it set.
        loading.set(false);
    }

    public final void showToast(Integer resId) {
        // Toasts are shown only while the activity is in the foreground and still usable.
        if (!resumed || !canUpdate()) return;

        long now = SystemClock.elapsedRealtime();
        // lastToastTime changes only when a toast is shown; for example, toasts asked for at 1000
        // and 1200 ms show the first and drop the second, while one at 1400 ms shows.
        if (now - lastToastTime < 350) return;
        lastToastTime = now;

        final String message = getString(resId.intValue());
        // On the main thread the toast is shown directly; from any other thread the message is
        // posted through mainHandler, whose queue onPause clears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new DispatchTask(9, this, message));
        }
    }

    /**
     * False once onDestroy has started or finish() has been called; every UI update above checks
     * it.
     */
    public final boolean canUpdate() {
        return !destroyed.get() && !isFinishing();
    }

    // ================= ACTIVITY LIFECYCLE =================

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (repository != null) {
            // Clear memory trim flag
            repository.cache.suppressWrites.set(false);
        }

        ActivityTracker.instance.setForeground(true);
        // Restarts the Glide requests that onPause paused.
        if (requestManager != null) requestManager.resumeRequests();

        ExecutorService adExecutor = AdLoader.executor;
        // Requests ad configuration for the current user through the shared loader before deciding
        // whether to show a banner.
        AdConfigHolder.loader.load(this, firestore, userId, null);

        // Show ad
        ExecutorService adExecutorAgain = AdLoader.executor;
        AdLoader adLoader = AdConfigHolder.loader;
        // No banner is shown when the user is ad-free or ads are suppressed; when throttled,
        // nextInt(2) is 0 half of the time, and otherwise nextInt(1) is always 0, so the banner
        // always shows.
        if (!adLoader.isAdFree() && !adLoader.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(adLoader.isThrottled() ? 2 : 1) == 0) {
            BannerAds.show(this, (FrameLayout) binding.adContainer);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // After this, showToast ignores requests until the next onResume.
        resumed = false;

        if (binding != null) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            if (swipeRefresh.isRefreshing()) {
                // Hides a spinner that is still showing, so a half-finished refresh isn't left
                // visible while the screen is in the background.
                swipeRefresh.setRefreshing(false);
            }
        }

        // Drops queued toast posts, so none appear after the user has left the screen.
        mainHandler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        // Pauses Glide image loads while the activity is in the background.
        if (requestManager != null) requestManager.pauseRequests();
    }

    @Override
    public final void onDestroy() {
        // Set before any teardown, so canUpdate is already false for callbacks that arrive while
        // resources are being released.
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        getLifecycle().removeObserver(this);

        // Disposing cancels every load that is still running; a CompositeDisposable that has been
        // disposed also disposes anything added to it later.
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        // Detaching the adapter, scroll listeners and layout manager before dropping the binding
        // stops the RecyclerView from calling into this activity afterwards.
        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        viewPool.clear();
        layoutManager = null;

        if (repository != null) {
            // Cursors are persisted before the in-memory maps are cleared; the reverse order would
            // save empty state.
            repository.persistCursors();

            // Clear cursor cache
            repository.cursors.clear();
            repository.cursorKeys.clear();

            // Get cache instance and clean it up
            CommentsCacheManager cache = repository.cache;
            cache.pendingTasks.clear();

            // Cancel the write timer
            ScheduledFuture<?> timer = cache.pendingFlush.getAndSet(null);
            if (timer != null) {
                timer.cancel(false);
            }
            cache.flushPendingWrites();

            // Shutdown cache executor
            cache.scheduler.shutdown();

            try {
                // Any exception from this step is ignored so the rest of the teardown still runs.
                com.bumptech.glide.d_2.C(cache.userPrefs, cache.userCache.snapshot());
            } catch (Exception ignored) {
            }

            // Shutdown main executor with timeout
            cache.executor.shutdown();
            try {
                // Waits up to 2 seconds for queued cache tasks, then forces shutdown; an interrupt
                // also forces shutdown and restores the thread's interrupt status.
                if (!cache.executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    cache.executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                cache.executor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            // Close disk cache if exists
            DiskCache disk = cache.diskCache;
            // The disk cache may be absent, and a failure while closing it is ignored so teardown
            // can finish.
            if (disk != null) {
                try {
                    disk.close();
                } catch (Exception ignored) {
                }
            }

            // Cleanup callbacks
            cache.writeQueue.clear();

            repository = null;
        }

        adapter = null;
        requestManager = null;

        // The superclass teardown runs last, after all owned resources have been released.
        super.onDestroy();
    }

    // ================= MEMORY MANAGEMENT =================

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Only TRIM_MEMORY_COMPLETE, the highest level, wipes the visible list; oldSize is
        // captured before clearing so the removal notice covers exactly the rows that were shown.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // Clear UI data first
            final int oldSize = items.size();
            items.clear();
            seenIds.clear();

            if (adapter != null) {
                // Stable ids and their counter are reset together with the list, so reloaded
                // comments start numbering again from 0.
                adapter.stableIds.clear();
                adapter.nextStableId = 0;
                if (oldSize > 0) {
                    adapter.notifyItemRangeRemoved(0, oldSize);
                }
            }
            scrollToTop = true;
        }

        // MODERATE and above trims the cache as well; for example, COMPLETE runs both blocks,
        // MODERATE runs only this one, and BACKGROUND runs neither.
        if (repository != null && level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            CommentsCacheManager cache = repository.cache;
            // Writes are turned off before taking the lock and stay off until onResume turns them
            // back on.
            cache.suppressWrites.set(true);
            cache.writeLock.lock();
            try {
                // Keep only the first 30 items on memory trim
                if (cache.comments.size() > 30) {
                    // subList is a view, so clearing it removes entries 30 and up from the backing
                    // list; their ids are removed from knownIds first. For example, 45 entries
                    // drop to 30, and totalCount becomes 30.
                    List<CommentCacheEntry> toRemove =
                            cache.comments.subList(30, cache.comments.size());
                    for (CommentCacheEntry entry : toRemove) {
                        if (entry != null) {
                            cache.knownIds.remove(entry.id);
                        }
                    }
                    toRemove.clear();
                    cache.totalCount.set(cache.comments.size());
                }
            } finally {
                // Unlocking in finally releases the write lock even if the trim throws.
                cache.writeLock.unlock();
            }
        }
    }

    // ================= MENU HANDLING =================

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comments, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the overflow option, the up arrow included, is handled by the
        // superclass.
        if (item.getItemId() != R.id.overflowOption)
            return super.onOptionsItemSelected(item);

        // Opens the reply screen for the same post; its result comes back through the launcher
        // registered in onCreate.
        launcher.launch(new Intent(this, ReplyActivity.class)
                .putExtra("post_uid", postUid));
        return true;
    }

    // ================= LIFECYCLE OBSERVER =================

    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    /**
     * These LifecycleOwner overloads are separate from the Activity callbacks above and are all
     * empty, so registering this observer has no effect beyond the registration itself.
     */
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
