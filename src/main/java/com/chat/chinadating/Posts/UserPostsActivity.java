/*
 * Shows a scrolling, pull-to-refresh list of posts for the signed-in Firebase user, loaded page by
 * page from a UserPostsRepository keyed by that user's id. onCreate binds the views, wires the
 * list and its listeners, and calls loadPosts(false). loadPosts either reloads from the
 * repository's saved cursor or falls through to loadNextPage. Either way the work runs on the io
 * scheduler and results arrive on the main thread through observer objects. The items list and
 * itemIds set are shared with the adapter and must change together with a matching notify call.
 * The loading flag lets only one loadPosts run at a time until finishRefresh clears it, and
 * onTrimMemory and onDestroy shrink or tear down the list, the repository cache and its executors.
 */
package com.chat.chinadating.Posts;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/
import androidx.core.view.WindowInsetsControllerCompat;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.DelegatingCallback;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import databinding.ActivityBinding;
import databinding.ActivityUserPostsBinding;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import io.reactivex.rxjava3.core.Completable;
import callbacks.CacheListener;
import androidx.lifecycle.LifecycleOwner;
import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.messages.DispatchTask;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.posts.PostsQuery;
import app.posts.UserPostsCallback;
import app.posts.UserPostsLoadObserver;
import app.posts.UserPostsClickListener;

public final class UserPostsActivity extends androidx.appcompat.app.AppCompatActivity implements androidx.lifecycle.DefaultLifecycleObserver, ComponentCallbacks2 {

    /**
     * Start value of highlightAnimator, which fades from this colour to TRANSPARENT_COLOR over 500
     * ms after a refresh that showed the spinner.
     */
    public static final int highlightColor = Color.parseColor("#107BC863");
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00FFFFFF");

    /**
     * Locked Glide options that differ from LONG_REQUEST_OPTIONS only in their timeout (1500 ms
     * against 2000 ms); lock() makes later changes to the shared instance fail instead of altering
     * it for every caller.
     */
    public static final RequestOptions SHORT_REQUEST_OPTIONS =
            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).timeout(1500).lock();
    public static final RequestOptions LONG_REQUEST_OPTIONS =
            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).timeout(2000).lock();

    /**
     * Set to null in onDestroy, so every method that touches views checks it for null first.
     */
    public ActivityUserPostsBinding binding;
    public UserPostsRepository repository;
    public CommentsPostsAdapter postsAdapter;
    public com.bumptech.glide.RequestManager requestManager;

    /**
     * Holds every load subscription; onDestroy disposes it, which cancels loads still running.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs toasts posted from background threads; onPause and onDestroy drop whatever is still
     * queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to CommentsPostsAdapter, so each change here must be followed
     * by the matching notifyItemRange call on the main thread.
     */
    public final ArrayList items = new ArrayList<>();
    /**
     * Keys of the posts in items, used by addPosts to drop repeats; it is always cleared together
     * with items.
     */
    public final HashSet itemIds = new HashSet<>();

    /**
     * Set first in onDestroy so that callbacks arriving during teardown see isActive() return
     * false.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Read by showToast, which suppresses toasts while the activity is paused unless initialLoad
     * is still true.
     */
    public volatile boolean resumed = false;
    /**
     * Reset to true on refresh and on a critical memory trim, letting showToast speak even while
     * paused.
     */
    public volatile boolean initialLoad = true;
    /**
     * Within this class it is cleared only by finishRefresh, onDestroy and the inactive early
     * return in loadPosts; while it is true, further loadPosts calls do nothing.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Cleared by hideLoadingState along with re-enabling the floating button.
     */
    public final AtomicBoolean actionInProgress = new AtomicBoolean(false);

    /**
     * Shared recycled view pool, capped at 20 views for view type 0 in onCreate and cleared in
     * onDestroy.
     */
    public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    /**
     * Reset to true whenever the list is emptied by a refresh or a memory trim.
     */
    public boolean hasMorePages = true;
    // More pages to load on scroll (set by UserPostsCallback, read by PaginationScrollListener)
    public boolean hasMore = true;

    /**
     * elapsedRealtime of the last toast shown, for the 350 ms throttle in showToast.
     */
    public volatile long lastToastTime = 0L;
    /**
     * Nulled in onDestroy, so finishRefresh checks it before use.
     */
    public ValueAnimator highlightAnimator;

    public final DelegatingCallback adapterCallback = new DelegatingCallback(this, 21);

    /**
     * Ends a load on the main thread by fixing the empty-state views, stopping the spinner and,
     * only when the spinner was showing, scrolling to the top and replaying the highlight, so
     * loads started without the spinner give no flash. loading is cleared even when the activity
     * is no longer active, so the flag never stays stuck after a late callback.
     */
    public final void finishRefresh() {
        updateEmptyState();

        if (binding != null && isActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            // Read before setRefreshing(false), after which it would always report false.
            final boolean was = swipe.isRefreshing();
            swipe.setRefreshing(false);

            if (was && binding != null && isActive() && highlightAnimator != null) {
                try {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    // Cancelling a running animation makes start() replay from the highlight
                    // colour instead of continuing.
                    if (highlightAnimator.isRunning()) highlightAnimator.cancel();
                    highlightAnimator.start();
                } catch (Exception ignored) {
                }
            }
        }
        // Releases the guard taken by loadPosts so that the next load can start.
        loading.set(false);
    }

    /**
     * Merges a loaded batch into the list and returns early with no change when the activity is
     * inactive or the batch is empty.
     */
    public final void addPosts(List<PostsQuery> posts, boolean refresh, boolean scrollToTop) {
        if (!isActive() || posts.isEmpty()) return;

        ArrayList filtered = new ArrayList<>(posts.size());
        for (PostsQuery post : posts) {
            // HashSet.add returns false for a key already present, so repeats are dropped; with
            // items holding a and b and posts [b, c], only c passes.
            if (itemIds.add(post.key)) {
                filtered.add(post);
            }
        }
        if (filtered.isEmpty()) return;

        // Only the first new post's request timestamp is used to move the repository cursor.
        Timestamp ts = ((PostsQuery) filtered.get(0)).request;
        if (ts != null) {
            final UserPostsRepository repo = repository;
            // Avanza il cursore solo se il nuovo timestamp è più recente
            while (true) {
                // Compare-and-set loop: with a current cursor of 10, ts 12 replaces it and ts 8
                // stops the loop; a null cursor is always replaced, and a lost race retries with
                // the fresh value.
                Timestamp current = (Timestamp) repo.lastCursor.get();
                if (current != null && ts.compareTo(current) <= 0) break;
                if (repo.lastCursor.compareAndSet(current, ts)) break;
            }
        }

        final int startPos;
        // A refresh puts the batch in front, otherwise it goes to the end; with 5 items and 3 new
        // ones appended, the adapter is told of 3 items inserted at position 5.
        if (refresh) {
            startPos = 0;
            items.addAll(0, filtered);
        } else {
            startPos = items.size();
            items.addAll(filtered);
        }

        CommentsPostsAdapter adapter = postsAdapter;
        if (adapter != null) {
            adapter.notifyItemRangeInserted(startPos, filtered.size());
        }

        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * False once onDestroy has begun or the activity is finishing; every UI step checks this
     * before touching views.
     */
    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    /**
     * Starts a load unless one is already running, since getAndSet returns the previous value and
     * a second caller sees true and leaves. A refresh first empties the list, the id set and the
     * adapter's stable-id map, then either reloads through the repository's cursor or, with no
     * cursor yet, asks loadNextPage for the first page.
     */
    public final void loadPosts(boolean refresh) {
        if (loading.getAndSet(true)) return;
        if (!isActive()) { loading.set(false); return; }

        if (refresh) {
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            }
            hasMorePages = true;
            initialLoad = true;

            // The old size is taken before clearing because notifyItemRangeRemoved needs the count
            // that was removed.
            int size = items.size();
            items.clear();
            itemIds.clear();

            if (postsAdapter != null) {
                postsAdapter.stableIds.clear();
                // Restarting the counter at zero lets the reloaded posts take fresh stable ids.
                postsAdapter.nextStableId = 0L;
                if (size > 0) {
                    postsAdapter.notifyItemRangeRemoved(0, size);
                }
            }
        }

        // A cursor exists only after addPosts has stored a post timestamp, so the first load after
        // startup goes to loadNextPage.
        if (repository.lastCursor.get() != null) {
            CompositeDisposable bag = disposables;
            UserPostsRepository repo = repository;
            CachedCommentsCallable task = new CachedCommentsCallable(repo, refresh, 1);
            // The callable runs on the io scheduler, its result is expanded by
            // RefreshPostsFunction, and both outcomes reach the two UserPostsLoadObserver
            // instances on the main thread.
            Observable source = Observable.fromCallable(task).subscribeOn(Schedulers.io());
            RefreshPostsFunction mapper = new RefreshPostsFunction(repo, refresh);
            Scheduler mainScheduler = AndroidSchedulers.mainThread();
            UserPostsLoadObserver onSuccess = new UserPostsLoadObserver(this, refresh, 0);
            UserPostsLoadObserver onError = new UserPostsLoadObserver(this, refresh, 1);
            Disposable observer = source.flatMap(mapper).observeOn(mainScheduler).subscribe(onSuccess, onError);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                v5.i_2 mainObserver = new v5.i_2(observer, mainScheduler);
                Objects.requireNonNull(mainObserver, "observer is null");
                try {
                    source.b(new v5.g_2(mainObserver, mapper, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    Throwable wrapped = new NullPointerException("subscribeActual failed");
                    wrapped.initCause(e);
                    throw wrapped;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw j1.d_2.g(e, "subscribeActual failed", e);
            }
            */
            bag.add(observer);
            // Returning here keeps the cursor path from also calling loadNextPage.
            return;
        }
        loadNextPage();
    }

    /**
     * Requests the page after the items already shown, passing the current item count to both the
     * page callable and its result handler. It does not take the loading flag itself.
     */
    public final void loadNextPage() {
        UserPostsRepository repo = repository;
        int size = items.size();
        PageLoadCallable task = new PageLoadCallable(repo, size, 1);
        Observable subscribed = Observable.fromCallable(task).subscribeOn(Schedulers.io());
        PageResultHandler mapper = new PageResultHandler(repo, size, 2);
        Observable source = subscribed.flatMap(mapper);
        // Until the repository is initialised, its pages Completable must finish first; andThen
        // subscribes to the deferred page load only after that completion, so the query never runs
        // ahead of it.
        if (!repo.initialized.get()) {
            CacheListener supplier = new CacheListener(source, 8);
            Observable deferred = Observable.defer(supplier);
            Completable scheduler = repo.pages;
            source = scheduler.andThen(deferred);
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        UserPostsCallback onSuccess = new UserPostsCallback(this, 5);
        UserPostsCallback onError = new UserPostsCallback(this, 6);
        // Both outcomes are delivered on the main thread to UserPostsCallback instances, and the
        // subscription joins disposables so onDestroy can cancel it.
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

    /**
     * Clears actionInProgress even when the activity is inactive, then stops the spinner and
     * re-enables the floating button if views still exist.
     */
    public final void hideLoadingState() {
        actionInProgress.set(false);
        if (binding != null && isActive()) {
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            ((FloatingActionButton) binding.fab).setEnabled(true);
        }
    }

    public final void showToast(String msg) {
        // Drops the toast when paused after the first load, when inactive, or when there is no
        // message.
        if ((!resumed && !initialLoad) || !isActive() || !isActive() || msg == null) return;
        final String safe = msg.toString();

        final long now = SystemClock.elapsedRealtime();
        // Throttle: with a toast at 1000 ms, one at 1200 ms is dropped and one at 1400 ms is
        // shown; the time is recorded before a background call posts its toast.
        if (now - lastToastTime < 350) return;
        lastToastTime = now;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, safe, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be shown on the main thread, so background callers queue a DispatchTask
            // on mainHandler, and onPause can remove it before it runs.
            mainHandler.post(new DispatchTask(12, this, safe));
        }
    }

    /**
     * Shows either the list or the empty text, never both.
     */
    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;
        boolean empty = items.isEmpty();
        ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
        ((TextView) binding.emptyView).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required child is looked up in turn, and missingId always holds the id being looked
        // up so that the exception at the end names the first view that is absent.
        View view = getLayoutInflater().inflate(2131492910, null, false);
        int missingId = 2131296643;
        FloatingActionButton fab = (FloatingActionButton) ViewBindings.findChildViewById(view, 2131296643);
        if (fab != null) {
            missingId = 2131297122;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, 2131297122);
            if (recyclerView != null) {
                missingId = 2131297227;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, 2131297227);
                if (swipeRefresh != null) {
                    missingId = 2131297326;
                    TextView emptyView = (TextView) ViewBindings.findChildViewById(view, 2131297326);
                    if (emptyView != null) {
                        missingId = 2131297526;
                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, 2131297526);
                        if (toolbar != null) {
                            ConstraintLayout root = (ConstraintLayout) view;
                            binding = new ActivityUserPostsBinding(root, fab, recyclerView, swipeRefresh, emptyView, toolbar, 1);
                            setContentView(root);

                            com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            // Without a signed-in user the activity finishes before repository is
                            // created, which is why onResume and onDestroy check repository for
                            // null.
                            if (user == null) { finish(); return; }

                            repository = new UserPostsRepository(this, FirebaseFirestore.getInstance(),
                                    user.getUid());

                            requestManager = com.bumptech.glide.Glide.with(this);
                            // The activity observes its own lifecycle; the observer is removed
                            // again in onDestroy.
                            getLifecycle().addObserver(this);

                            getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                            Window window = getWindow();
                            View decorView = getWindow().getDecorView();
                            /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                            c0 keyboardController = new c0(decorView);
                            */
                            int sdk = Build.VERSION.SDK_INT;
                            WindowInsetsControllerCompat insetsController;
                            if (sdk >= 30) {
                                WindowInsetsController platformController = window.getInsetsController();
                                WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, decorView);
                                insetsController = api30Controller;
                                /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                api30Controller.c = window;
                                */
                            } else {
                                insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, decorView)
                                        : sdk >= 23 ? new WindowInsetsControllerCompat(window, decorView) : new WindowInsetsControllerCompat(window, decorView);
                            }
                            // Dark status-bar icons, for contrast with the white status bar set
                            // above.
                            insetsController.setAppearanceLightStatusBars(true);

                            setSupportActionBar((MaterialToolbar) binding.toolbar);
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setTitle(2131886680);
                                actionBar.setDisplayHomeAsUpEnabled(true);
                            }

                            ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new UserPostsClickListener(this, 0));

                            layoutManager = new LinearLayoutManager(this);
                            // Lets the layout manager prefetch up to 8 rows ahead of scrolling.
                            layoutManager.setInitialPrefetchItemCount(8);

                            ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
                            ((RecyclerView) binding.recyclerView).setHasFixedSize(true);

                            ((RecyclerView) binding.recyclerView).setItemAnimator(null);

                            ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);

                            // Keeps up to 20 spare views of type 0 in the shared pool.
                            viewPool.setMaxRecycledViews(0, 20);

                            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            int cacheSize = 20;
                            if (am != null) {
                                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                am.getMemoryInfo(mi);
                                // Cache size scales with device memory: 3072 MB gives 20 × 4 = 80
                                // cached views, 800 MB gives 60, 400 MB gives 40, and 20 applies
                                // when no ActivityManager is available.
                                long totalMB = mi.totalMem / 1048576L;
                                cacheSize = Math.min(20 * (totalMB > 1024 ? 4 : (totalMB > 512) ? 3 : 2), 100);
                            }
                            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

                            ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new UserPostsCallback(this, 4));
                            ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);
                            ((FloatingActionButton) binding.fab).setOnClickListener(new UserPostsClickListener(this, 1));

                            ((FloatingActionButton) binding.fab).setVisibility(View.VISIBLE);

                            // The update listener applies each intermediate colour while the
                            // animation runs.
                            highlightAnimator = ValueAnimator.ofArgb(highlightColor, TRANSPARENT_COLOR);
                            highlightAnimator.setDuration(500);
                            highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 17));

                            // The adapter receives the activity's own items list, not a copy made
                            // here.
                            postsAdapter = new CommentsPostsAdapter(items, adapterCallback, (byte) 0);
                            ((RecyclerView) binding.recyclerView).setAdapter(postsAdapter);

                            ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 15));

                            // First load without a refresh, so the spinner is not shown and no
                            // highlight plays.
                            loadPosts(false);
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; the resource name of missingId goes into the
        // message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * The lifecycle-observer callbacks are empty; the real work is in the Activity overrides of
     * the same names.
     */
    @Override
    public final void onPause(LifecycleOwner owner) {
    }

    /**
     * Undoes what onPause and onTrimMemory set: marks the activity as resumed, lets cache writes
     * continue and resumes Glide image requests.
     */
    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (repository != null) {
            repository.cache.writesPaused.set(false);
        }
        if (requestManager != null) requestManager.resumeRequests();
    }

    /**
     * Stops the spinner, drops queued handler work such as pending toasts, and pauses Glide
     * requests; the loading flag is left as it is.
     */
    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing()) {
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        }
        mainHandler.removeCallbacksAndMessages(null);

        if (requestManager != null) requestManager.pauseRequests();
    }

    /**
     * Teardown order matters: flags go first so late callbacks see an inactive activity,
     * subscriptions are disposed before views are detached, and the repository cache is flushed
     * and shut down before super.onDestroy.
     */
    @Override
    public final void onDestroy() {
        // Flag atomici
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        getLifecycle().removeObserver(this);

        // Disposing cancels loads still running so their callbacks cannot reach the views detached
        // below.
        disposables.dispose();

        // Handler - rimuove i messaggi pendenti
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.removeAllListeners();
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        // Detaching the adapter, scroll listeners and layout manager lets the RecyclerView let go
        // of them.
        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        viewPool.clear();
        layoutManager = null;

        if (repository != null) {
            // 1. Disconnetti il listener
            repository.cache.listener = null;

            // 2. Annulla i caricamenti e pulisci i cursori in memoria
            repository.saveCursors();
            // The cursor maps are cleared only after saveCursors has run.
            repository.pageCursors.clear();
            repository.pendingCursors.clear();

            // 3. Spegni il manager della cache
            UserPostsCacheManager cache = repository.cache;

            cache.pendingTasks.clear();

            // Cancella il task programmato
            ScheduledFuture<?> sched = (ScheduledFuture<?>) cache.scheduledWrite.getAndSet(null);
            // cancel(false) stops the pending write without interrupting one already running;
            // flushPendingWrites then handles what is still queued.
            if (sched != null) sched.cancel(false);
            cache.flushPendingWrites();

            // Spegni gli scheduler
            cache.scheduler.shutdown();
            ExecutorService exec = cache.executor;
            // The maintenance task must be queued before shutdown, because an executor rejects
            // tasks submitted after it has been shut down.
            if (!exec.isShutdown()) {
                exec.execute(new CacheMaintenanceTask(cache, 0));
            }
            exec.shutdown();
            try {
                // Waits up to 2 seconds for queued work, then forces a stop.
                if (!exec.awaitTermination(2, TimeUnit.SECONDS)) exec.shutdownNow();
            } catch (InterruptedException e) {
                exec.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared when it threw.
                Thread.currentThread().interrupt();
            }
            // Chiudi la cache su disco
            if (cache.diskCache != null) {
                try { cache.diskCache.close(); } catch (Exception ignored) {}
            }

            cache.pendingWrites.clear();

            repository = null;
        }

        postsAdapter = null;
        requestManager = null;

        super.onDestroy();
    }

    /**
     * Level 80 (TRIM_MEMORY_COMPLETE) empties the shown list, and level 60 (TRIM_MEMORY_MODERATE)
     * or higher trims the repository cache, so at level 80 both steps run; the list is not
     * reloaded here.
     */
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 80) { // Memoria critica
            // Azzera lista UI
            int size = items.size();
            items.clear();
            itemIds.clear();

            if (postsAdapter != null) {
                postsAdapter.stableIds.clear();
                postsAdapter.nextStableId = 0;
                if (size > 0) {
                    postsAdapter.notifyItemRangeRemoved(0, size);
                }
            }

            updateEmptyState();

            // Resets the paging state so the next load starts from the beginning.
            hasMorePages = true;
            initialLoad = true;
        }

        if (repository != null && level >= 60) { // Memoria moderatamente critica
            // Istruiamo la cache a ridurre le voci
            UserPostsCacheManager cacheManager = repository.cache;
            // Writes stay paused until onResume re-enables them.
            cacheManager.writesPaused.set(true);

            // The lock keeps other cache writers out while posts, its index and the lookup sets
            // shrink together.
            cacheManager.writeLock.lock();
            try {
                if (cacheManager.posts.size() > 30) {
                    // Keeps the first 30 posts; with 45 cached, the 15 after index 30 lose their
                    // index, seenIds and postCache entries, then clearing the subList removes them
                    // from posts and postCount becomes 30.
                    List<CachedPost> remove = cacheManager.posts.subList(30, cacheManager.posts.size());
                    ConcurrentHashMap<String, CachedPost> index =
                            (ConcurrentHashMap) cacheManager.postsIndex.get();

                    for (CachedPost post : remove) {
                        if (post != null) {
                            index.remove(post.key);
                            cacheManager.seenIds.remove(post.key);
                            cacheManager.postCache.remove(post.key);
                        }
                    }
                    remove.clear();
                    cacheManager.postCount.set(cacheManager.posts.size());
                }
            } finally {
                cacheManager.writeLock.unlock();
            }
        }
    }

    /**
     * Empty like the other observer callbacks; registering the observer adds no behaviour of its
     * own.
     */
    @Override
    public final void onCreate(LifecycleOwner owner) {
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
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
