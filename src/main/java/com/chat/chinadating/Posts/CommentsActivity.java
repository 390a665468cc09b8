package com.chat.chinadating.Posts;

import A1.ActivityColorAnimatorListener;
import A1.PaginationScrollListener;
import A1.ViewClickHandler;

import B1.AccountBinding;
import B1.ActivityTracker;

import I1.AdConfigHolder;
import I1.AdLoader;
import I1.AdPresenter;

import Q.Api23InsetsController;
import Q.Api26InsetsController;
import Q.Api30InsetsController;
import Q.LegacyInsetsController;

import G.ColorCompat;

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
import androidx.fragment.app.Y_2;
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

import c1.RequestOptions;

import app.ui.DelegatingCallback;

import f4.InsetsController;

import g.CompatActivity;

import J4.ActivityCommentsBinding;

import K3.Timestamp;

import n5.DisposableContainer;

import p1.DiskCache;

import app.chat.messages.DispatchTask;

import w0.ViewPool;

import app.posts.CommentsCallback;
import app.posts.CommentsLoadObserver;
import app.posts.CommentsQuery;

import y3.ViewFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommentsActivity extends CompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    // ================= CONSTANTS =================
    public static final int HIGHLIGHT_START = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END = Color.parseColor("#00FFFFFF");
    public static final RequestOptions REQUEST_OPTIONS = new RequestOptions()
            .diskCacheStrategy(M0.DiskCacheStrategy.b)
            .w(1500)
            .e();

    // ================= CORE COMPONENTS =================
    public ActivityCommentsBinding binding;
    public LinearLayoutManager layoutManager;
    public CommentsAdapter adapter;
    public CommentsRepository repository;

    // ================= MEMORY OPTIMIZATION =================
    public final DisposableContainer disposables = new DisposableContainer(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList<CommentsQuery> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    // ================= LIFECYCLE MANAGEMENT =================
    public volatile boolean resumed = false;
    public final AtomicBoolean loading = new AtomicBoolean(false);

    // ================= OTHER COMPONENTS =================
    public final ViewPool viewPool = new ViewPool();
    public boolean scrollToTop = true;
    public d.ResultLauncher launcher;
    public String postUid, userId;
    public FirebaseFirestore firestore;
    public ValueAnimator highlightAnimator;
    public RequestManager requestManager;
    public final DelegatingCallback callback = new DelegatingCallback(this, 19);
    public volatile long lastToastTime = 0;

    // ================= INITIALIZATION =================
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131493042, null, false);
        ActivityCommentsBinding inflated = null;
        int missingId = 2131296377;
        FrameLayout adContainer = (FrameLayout) ViewFinder.findChildViewById(root, 2131296377);
        if (adContainer != null) {
            missingId = 2131296398;
            if ((AppBarLayout) ViewFinder.findChildViewById(root, 2131296398) != null) {
                missingId = 2131297128;
                RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(root, 2131297128);
                if (recyclerView != null) {
                    missingId = 2131297234;
                    SwipeRefreshLayout swipeRefresh =
                            (SwipeRefreshLayout) ViewFinder.findChildViewById(root, 2131297234);
                    if (swipeRefresh != null) {
                        missingId = 2131297531;
                        Toolbar toolbar = (Toolbar) ViewFinder.findChildViewById(root, 2131297531);
                        if (toolbar != null) {
                            inflated = new ActivityCommentsBinding((CoordinatorLayout) root,
                                    adContainer, recyclerView, swipeRefresh, toolbar, 14);
                        }
                    }
                }
            }
        }
        if (inflated == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(root.getResources().getResourceName(missingId)));
        }
        binding = inflated;
        setContentView(root);

        postUid = getIntent().getStringExtra("post_uid");

        U3.AuthUser firebaseUser = FirebaseAuth.getInstance().f;
        if (firebaseUser == null) {
            finish();
            return;
        }

        firestore = FirebaseFirestore.getInstance();
        userId = ((V3.AuthUserImpl) firebaseUser).info.uid;

        if (postUid == null) {
            finish();
            return;
        }

        repository = new CommentsRepository(this, firestore, postUid);
        requestManager = Glide.c(this).e(this);

        ObserverRegistry.register(this);

        // White status bar with dark icons
        getWindow().setStatusBarColor(
                ColorCompat.getColor(this, android.R.color.white)
        );

        Window window = getWindow();
        AccountBinding keyboardController = new AccountBinding(getWindow().getDecorView());
        int sdkInt = Build.VERSION.SDK_INT;
        InsetsController insetsController;
        if (sdkInt >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            Api30InsetsController api30Controller =
                    new Api30InsetsController(platformController, keyboardController);
            insetsController = api30Controller;
            api30Controller.window = window;
        } else {
            insetsController = sdkInt >= 26 ? new Api26InsetsController(window, keyboardController)
                    : sdkInt >= 23 ? new Api23InsetsController(window, keyboardController)
                    : new LegacyInsetsController(window, keyboardController);
        }
        insetsController.setAppearanceLightStatusBars(true);

        setSupportActionBar((Toolbar) binding.toolbar);
        ViewFinder actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_comments);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ((Toolbar) binding.toolbar)
                .setNavigationOnClickListener(new ViewClickHandler(this, 29));

        // LayoutManager configuration
        layoutManager = new LinearLayoutManager(1);

        layoutManager.D = 15;

        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

        // ViewPool configuration
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);
        viewPool.setCapacity(30);

        // Optimize item view cache based on device memory
        ActivityManager activityManager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        int cacheSize = 30;
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long totalMemMB = memoryInfo.totalMem / (1024 * 1024);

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
        highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 16));

        // Adapter configuration
        adapter = new CommentsAdapter(items, callback);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        // Pagination
        ((RecyclerView) binding.recyclerView).j(new PaginationScrollListener(this, 13));

        launcher = (d.ResultLauncher) registerForActivityResult(
                new Y_2(3),
                new CommentsCallback(this, 2)
        );

        loadComments(false);
    }

    // ================= PAGINATION LOGIC =================

    public final void loadComments(boolean forceRefresh) {
        if (!loading.compareAndSet(false, true)) return;
        if (!canUpdate()) {
            loading.set(false);
            return;
        }

        if (forceRefresh) {
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            }
            scrollToTop = true;
            // Don't clear existing data here - wait for new data
        }

        // Fetch newer comments once the newest timestamp is known
        if (repository.latestTimestamp.get() != null) {
            CommentsRepository repo = repository;
            NewerCommentsCall newerCall = new NewerCommentsCall(repo, forceRefresh, 0);
            m5.Source source = new v5.CallableSource(newerCall, 1).subscribeOn(A5.SchedulerPool.io);
            CommentsMapper mapper = new CommentsMapper(repo, 1);
            m5.TaskScheduler mainThread = l5.MainThreadSchedulers.mainThread();
            CommentsLoadObserver onSuccess = new CommentsLoadObserver(this, forceRefresh, 0);
            CommentsLoadObserver onError = new CommentsLoadObserver(this, forceRefresh, 1);
            s5.CallbackObserver observer = new s5.CallbackObserver(1, onSuccess, onError);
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
            disposables.add(observer);
            return;
        }
        loadCachedComments();
    }

    // Load the page that follows the items already shown
    public final void loadCachedComments() {
        CommentsRepository repo = repository;
        int size = items.size();
        CommentsPageCall pageCall = new CommentsPageCall(repo, size, 1);
        v5.OperatorSource subscribed = new v5.CallableSource(pageCall, 1).subscribeOn(A5.SchedulerPool.io);
        CommentsPageMapper pageMapper = new CommentsPageMapper(repo, size, 2);
        m5.Source source = new v5.MappedSource(subscribed, pageMapper, 0);
        if (!repo.firstLoadDone.get()) {
            c4.DeferredCall deferred = new c4.DeferredCall(source, 8);
            v5.DeferredSource deferredSource = new v5.DeferredSource(deferred, 0);
            t5.CacheConsumer cacheWriter = repo.cacheWriter;
            source = new v5.OperatorSource(deferredSource, cacheWriter, 0);
        }
        m5.TaskScheduler mainThread = l5.MainThreadSchedulers.mainThread();
        CommentsCallback onSuccess = new CommentsCallback(this, 3);
        CommentsCallback onError = new CommentsCallback(this, 4);
        s5.CallbackObserver observer = new s5.CallbackObserver(1, onSuccess, onError);
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.subscribeActual(new v5.ObserveOnHandler(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.Errors.toNullPointer(e, "subscribeActual failed", e);
        }
        disposables.add(observer);
    }

    // ================= DATA MANAGEMENT =================

    public final void addComments(List<CommentsQuery> comments,
                                  boolean atTop,
                                  boolean fromDisk) {
        if (!canUpdate() || comments.isEmpty()) return;

        List<CommentsQuery> validItems = new ArrayList<>(comments.size());
        for (int i = 0, size = comments.size(); i < size; i++) {
            CommentsQuery item = comments.get(i);
            if (seenIds.add(item.id)) validItems.add(item);
        }

        if (validItems.isEmpty()) return;

        if (atTop) {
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
            adapter.notifyRangeInserted(insertPos, insertCount);
        }

        if (fromDisk && layoutManager != null && canUpdate()) {
            layoutManager.b1(0, 0);
        }
    }

    // ================= UI STATE MANAGEMENT =================

    public final void finishLoading() {
        if (binding != null && canUpdate()) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            boolean wasRefreshing = swipeRefresh.c;
            swipeRefresh.setRefreshing(false);

            if (wasRefreshing && binding != null && canUpdate() && highlightAnimator != null) {
                try {
                    layoutManager.b1(0, 0);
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

    public final void showToast(Integer resId) {
        if (!resumed || !canUpdate()) return;

        long now = SystemClock.elapsedRealtime();
        if (now - lastToastTime < 350) return;
        lastToastTime = now;

        final String message = getString(resId.intValue());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new DispatchTask(9, this, message));
        }
    }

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
            repository.cache.memoryTrimmed.set(false);
        }

        ActivityTracker.instance.setForeground(true);
        if (requestManager != null) requestManager.t();

        ExecutorService adExecutor = AdLoader.executor;
        AdConfigHolder.loader.load(this, firestore, userId, null);

        // Show ad
        ExecutorService adExecutorAgain = AdLoader.executor;
        AdLoader adLoader = AdConfigHolder.loader;
        if (!adLoader.isReady() && !adLoader.isLoading()
                && ThreadLocalRandom.current().nextInt(adLoader.isPremium() ? 2 : 1) == 0) {
            AdPresenter.show(this, (FrameLayout) binding.adContainer);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;

        if (binding != null) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) binding.swipeRefresh;
            if (swipeRefresh.c) {
                swipeRefresh.setRefreshing(false);
            }
        }

        mainHandler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setForeground(false);
        if (requestManager != null) requestManager.s();
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        ObserverRegistry.unregister(this);

        disposables.disposeAll();
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).n();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        viewPool.releaseAll();
        layoutManager = null;

        if (repository != null) {
            repository.cancelRequests();

            // Clear cursor cache
            repository.cursors.clear();
            repository.cursorKeys.clear();

            // Get cache instance and clean it up
            CommentsCacheManager cache = repository.cache;
            cache.pendingWrites.clear();

            // Cancel the write timer
            ScheduledFuture<?> timer = cache.writeTimer.getAndSet(null);
            if (timer != null) {
                timer.cancel(false);
            }
            cache.cancelPendingWrites();

            // Shutdown cache executor
            cache.cacheExecutor.shutdown();

            try {
                com.bumptech.glide.d_2.C(cache.diskIndex, cache.storage.cacheDirectory());
            } catch (Exception ignored) {
            }

            // Shutdown main executor with timeout
            cache.mainExecutor.shutdown();
            try {
                if (!cache.mainExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                    cache.mainExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                cache.mainExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            // Close disk cache if exists
            DiskCache disk = cache.diskCache;
            if (disk != null) {
                try {
                    disk.close();
                } catch (Exception ignored) {
                }
            }

            // Cleanup callbacks
            cache.callbacks.clear();

            repository = null;
        }

        adapter = null;
        requestManager = null;

        super.onDestroy();
    }

    // ================= MEMORY MANAGEMENT =================

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            // Clear UI data first
            final int oldSize = items.size();
            items.clear();
            seenIds.clear();

            if (adapter != null) {
                adapter.itemStates.clear();
                adapter.lastUpdateTime = 0;
                if (oldSize > 0) {
                    adapter.notifyRangeRemoved(0, oldSize);
                }
            }
            scrollToTop = true;
        }

        if (repository != null && level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            CommentsCacheManager cache = repository.cache;
            cache.memoryTrimmed.set(true);
            cache.lock.lock();
            try {
                // Keep only the first 30 items on memory trim
                if (cache.entries.size() > 30) {
                    List<CommentCacheEntry> toRemove =
                            cache.entries.subList(30, cache.entries.size());
                    for (CommentCacheEntry entry : toRemove) {
                        if (entry != null) {
                            cache.entryIndex.remove(entry.id);
                        }
                    }
                    toRemove.clear();
                    cache.entryCount.set(cache.entries.size());
                }
            } finally {
                cache.lock.unlock();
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
        if (item.getItemId() != R.id.overflowOption)
            return super.onOptionsItemSelected(item);

        launcher.launch(new Intent(this, ReplyActivity.class)
                .putExtra("post_uid", postUid));
        return true;
    }

    // ================= LIFECYCLE OBSERVER =================

    @Override
    public final void b(LifecycleOwner owner) {
    }

    @Override
    public final void c(LifecycleOwner owner) {
    }

    @Override
    public final void k(LifecycleOwner owner) {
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
