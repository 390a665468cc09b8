package com.chat.chinadating.Reports;

import common.AccessCheck;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ReportedPostEntry;
import app.listeners.ReportedPostsClickListener;
import app.listeners.ReportedPostsLoadCallback;
import app.listeners.ReportedPostsTaskCallback;
import app.listeners.UiTaskRunner;

import databinding.ReportedPostsBinding;

import app.holder.TypedHolder;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import f4.v0_2;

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

import w0.T_2;

public final class ReportedPostsActivity extends g.l_2 implements androidx.lifecycle.e_2, ComponentCallbacks2 {

    public static final int HIGHLIGHT_START_COLOR = Color.parseColor("#107BC863");
    public static final int HIGHLIGHT_END_COLOR = Color.parseColor("#00FFFFFF");

    public static final c1.f_2 IMAGE_OPTIONS =
            new c1.f_2()
                    .d(M0.m_2.b)
                    .w(1500)
                    .e();

    public final n5.a_2 disposables = new n5.a_2(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReportedPostsBinding binding;
    public ReportedPostsLoader loader;
    public ReportedPostsAdapter adapter;
    public com.bumptech.glide.m_2 imageRequestManager;
    public ValueAnimator colorAnimator;
    public LinearLayoutManager layoutManager;

    public final ArrayList<ReportedPostEntry> posts = new ArrayList<>();
    public final HashSet<String> seenPostIds = new HashSet<>();

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean toastAllowed = true;
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    public final AtomicBoolean loadInProgress = new AtomicBoolean(false);

    public final T_2 viewPool = new T_2();

    public boolean resetScrollOnLoad = true;

    public volatile long lastToastTime = 0L;

    public final TypedHolder loadListener =
            new TypedHolder(this, 1);

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        final com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null || !AccessCheck.isAllowed(this)) {
            finish();
            return;
        }

        final View view = getLayoutInflater().inflate(2131492904, null, false);
        int missingId = 2131296643;
        final FloatingActionButton actionButton =
                (FloatingActionButton) y3.b_2.o(view, 2131296643);
        RecyclerView recyclerView = null;
        SwipeRefreshLayout swipeRefresh = null;
        MaterialToolbar toolbar = null;
        if (actionButton != null) {
            missingId = 2131297122;
            recyclerView = (RecyclerView) y3.b_2.o(view, 2131297122);
            if (recyclerView != null) {
                missingId = 2131297227;
                swipeRefresh = (SwipeRefreshLayout) y3.b_2.o(view, 2131297227);
                if (swipeRefresh != null) {
                    missingId = 2131297526;
                    toolbar = (MaterialToolbar) y3.b_2.o(view, 2131297526);
                }
            }
        }
        if (toolbar == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        final ConstraintLayout root = (ConstraintLayout) view;
        binding = new ReportedPostsBinding(root, actionButton, recyclerView, swipeRefresh, toolbar);
        setContentView(root);

        loader = new ReportedPostsLoader(this,
                FirebaseFirestore.getInstance(),
                user.getUid()
        );
        imageRequestManager = com.bumptech.glide.b_2.c(this).e(this);

        d.a(this);

        getWindow().setStatusBarColor(G.j_2.getColor(this, android.R.color.white));

        final Window window = getWindow();
        final B1.c0 keyboardController = new B1.c0(getWindow().getDecorView());
        final int sdk = Build.VERSION.SDK_INT;
        final v0_2 insetsController;
        if (sdk >= 30) {
            final WindowInsetsController platformController = window.getInsetsController();
            final H0_2 api30Controller = new H0_2(platformController, keyboardController);
            insetsController = api30Controller;
            api30Controller.c = window;
        } else {
            insetsController = sdk >= 26
                    ? new G0_2(window, keyboardController)
                    : sdk >= 23
                        ? new F0(window, keyboardController)
                        : new E0_2(window, keyboardController);
        }
        insetsController.C(true);

        B(binding.toolbar);

        final y3.b_2 actionBar = z();
        if (actionBar != null) {
            actionBar.S(R.string.reported_posts);
            actionBar.G(true);
        }

        binding.toolbar.setNavigationOnClickListener(new ReportedPostsClickListener(this, 0));

        layoutManager = new LinearLayoutManager(1);
        layoutManager.D = 8;

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(viewPool);
        viewPool.c(20);

        // Scale the item view cache with the device's total memory
        final android.app.ActivityManager am =
                (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int cacheSize = 20;
        if (am != null) {

            final android.app.ActivityManager.MemoryInfo info =
                    new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            final long totalMB = info.totalMem / (1024 * 1024);
            final int multiplier = totalMB <= 512
                    ? 2
                    : totalMB <= 1024
                        ? 3
                        : 4;
            cacheSize = Math.min(cacheSize * multiplier, 100);
        }
        binding.recyclerView.setItemViewCacheSize(cacheSize);

        binding.swipeRefresh.setOnRefreshListener(new ReportedPostsLoadCallback(this, 6));
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.actionButton.setOnClickListener(new ReportedPostsClickListener(this, 1));
        binding.actionButton.setVisibility(View.VISIBLE);

        colorAnimator = ValueAnimator.ofArgb(HIGHLIGHT_START_COLOR, HIGHLIGHT_END_COLOR)
                .setDuration(500);
        colorAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 2));

        adapter = new ReportedPostsAdapter(posts, loadListener, loader.cacheManager.firestore);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.j(new PaginationScrollListener(this, 1));

        loadPosts(false);
    }

    @Override
    public final void b(androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void k(androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void c(androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void onStart(final androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void onStop(final androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void onDestroy(final androidx.lifecycle.u_2 owner) {

    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed = false;
        refreshing.set(false);
        d.b(this);

        disposables.c();
        mainHandler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (binding != null) {
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.n();
            binding.recyclerView.setLayoutManager(null);
            binding = null;
        }

        viewPool.a();

        layoutManager = null;

        if (loader != null) {
            loader.cancelRequests();
            loader.postCache.clear();
            loader.seenIds.clear();

            final RedportedPostsCacheManager cacheManager = loader.cacheManager;
            cacheManager.memoryCache.clear();
            final Future pendingFlush = (ScheduledFuture) cacheManager.scheduledFlush.getAndSet(null);
            if (pendingFlush != null) {
                pendingFlush.cancel(false);
            }
            cacheManager.flushPending();
            cacheManager.scheduler.shutdown();
            try {
                com.bumptech.glide.d_2.C(cacheManager.cacheFile, cacheManager.entryStore.o());
            } catch (Exception ignored) {
            }

            final ExecutorService ioExecutor = cacheManager.ioExecutor;
            ioExecutor.shutdown();
            try {
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }

            final app.chat.MappedKeyValueCache database = cacheManager.database;
            if (database != null) {
                try {
                    database.close();
                } catch (Exception ignored) {
                }
            }
            cacheManager.resourceTracker.a();
            loader = null;
        }

        adapter = null;
        imageRequestManager = null;

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;

        if (binding != null && binding.swipeRefresh.c) {
            binding.swipeRefresh.setRefreshing(false);
        }

        mainHandler.removeCallbacksAndMessages(null);

        if (imageRequestManager != null) {
            imageRequestManager.s();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;

        if (loader != null) {
            loader.cacheManager.memoryPressure.set(false);
        }

        if (imageRequestManager != null) {
            imageRequestManager.t();
        }
    }

    @Override
    public final void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        if (level >= 80) {
            final int removedCount = posts.size();
            posts.clear();

            seenPostIds.clear();

            final ReportedPostsAdapter currentAdapter = adapter;
            if (currentAdapter != null) {
                currentAdapter.stableIds.clear();
                currentAdapter.nextStableId = 0L;
                if (removedCount > 0) {
                    currentAdapter.d(0, removedCount);
                }
            }

            updateEmptyView();

            resetScrollOnLoad = true;
            toastAllowed = true;
        }

        final ReportedPostsLoader currentLoader = loader;
        if (currentLoader != null && level >= 60) {
            final RedportedPostsCacheManager cacheManager = currentLoader.cacheManager;
            cacheManager.memoryPressure.set(true);
            cacheManager.lock.lock();
            try {
                // Keep only the first 30 cached entries
                if (cacheManager.entries.size() > 30) {
                    final List overflow = cacheManager.entries.subList(30, cacheManager.entries.size());
                    final ConcurrentHashMap index = (ConcurrentHashMap) cacheManager.indexRef.get();
                    for (CachedReportedPost entry : (List<CachedReportedPost>) overflow) {
                        if (entry != null) {
                            index.remove(entry.id);
                            cacheManager.lastAccess.remove(entry.id);
                        }
                    }
                    overflow.clear();
                    cacheManager.entryCount.set(cacheManager.entries.size());
                }
            } finally {
                cacheManager.lock.unlock();
            }
        }
    }

    public final void loadPosts(final boolean userInitiated) {
        if (refreshing.getAndSet(true)) return;

        if (!isAlive()) {
            refreshing.set(false);
            return;
        }

        if (userInitiated) {
            if (binding != null) {
                binding.swipeRefresh.setRefreshing(true);
            }
            resetScrollOnLoad = true;
        }

        if (loader.latestCursor.get() != null) {
            // Query posts newer than the latest known cursor
            final ReportedPostsLoader postsLoader = loader;
            final RefreshQuery query = new RefreshQuery(postsLoader, userInitiated, 1);
            final m5.h source = new v5.b_2(query, 1).d(A5.e_2.a);
            final RefreshResultMapper mapper = new RefreshResultMapper(postsLoader, userInitiated, 1);
            final m5.g_2 mainScheduler = l5.c_2.a();
            final ReportedPostsTaskCallback onSuccess = new ReportedPostsTaskCallback(this, userInitiated, 0);
            final ReportedPostsTaskCallback onError = new ReportedPostsTaskCallback(this, userInitiated, 1);
            final s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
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
                throw util.CacheUtils.wrapFailure(e, "subscribeActual failed", e);
            }
            disposables.a(observer);
            return;
        }

        fetchMorePosts();
    }

    public final void fetchMorePosts() {
        final ReportedPostsLoader postsLoader = loader;
        final int offset = posts.size();
        final PageQuery query = new PageQuery(postsLoader, offset, 1);
        final v5.d_2 pageSource = new v5.b_2(query, 1).d(A5.e_2.a);
        final PageResultMapper mapper = new PageResultMapper(postsLoader, offset, 2);
        m5.h source = new v5.h(pageSource, mapper, 0);
        if (!postsLoader.firstPageLoaded.get()) {
            final c4.A_2 deferred = new c4.A_2(source, 8);
            final v5.c_2 deferredSource = new v5.c_2(deferred, 0);
            final t5.b_2 handler = postsLoader.firstPageHandler;
            source = new v5.d_2(deferredSource, handler, 0);
        }

        final m5.g_2 mainScheduler = l5.c_2.a();
        final ReportedPostsLoadCallback onSuccess = new ReportedPostsLoadCallback(this, 7);
        final ReportedPostsLoadCallback onError = new ReportedPostsLoadCallback(this, 8);
        final s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.b(new v5.i_2(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw util.CacheUtils.wrapFailure(e, "subscribeActual failed", e);
        }
        disposables.a(observer);
    }

    public final void addPosts(
            final List<ReportedPostEntry> newPosts,
            final boolean replace,
            final boolean scrollToTop) {

        if (!isAlive() || newPosts.isEmpty()) return;

        final ArrayList<ReportedPostEntry> unique = new ArrayList<>(newPosts.size());
        for (int i = 0; i < newPosts.size(); i++) {
            final ReportedPostEntry post = newPosts.get(i);
            if (seenPostIds.add(post.id)) {
                unique.add(post);
            }
        }

        if (unique.isEmpty()) return;

        final K3.r_2 rawCursor =
                unique.get(0).cursor;
        if (rawCursor != null) {
            final ReportedPostsLoader postsLoader = loader;
            // Move the shared cursor forward only, never back
            while (true) {
                final AtomicReference cursorRef = postsLoader.latestCursor;
                final K3.r_2 current = (K3.r_2) cursorRef.get();
                if (current != null && rawCursor.a(current) <= 0) {
                    break;
                }
                if (cursorRef.compareAndSet(current, rawCursor)) {
                    break;
                }
            }
        }

        final int startPosition =
                replace ? 0 : posts.size();
        if (replace) {
            posts.addAll(0, unique);
        } else {
            posts.addAll(unique);
        }

        if (adapter != null) {
            adapter.c(startPosition, unique.size());
        }

        if (scrollToTop &&
                layoutManager != null &&
                isAlive()) {
            layoutManager.b1(0, 0);
        }
    }

    public final void finishRefresh() {
        updateEmptyView();

        if (binding != null && isAlive()) {
            final SwipeRefreshLayout srl = binding.swipeRefresh;
            final boolean wasRefreshing = srl.c;
            srl.setRefreshing(false);

            if (wasRefreshing &&
                    binding != null &&
                    isAlive() &&
                    colorAnimator != null) {
                try {
                    layoutManager.b1(0, 0);

                    if (colorAnimator.isRunning()) {
                        colorAnimator.cancel();
                    }
                    colorAnimator.start();
                } catch (Exception ignored) {

                }
            }
        }

        refreshing.set(false);
    }

    public final void resetLoadingState() {
        loadInProgress.set(false);
        if (binding != null && isAlive()) {
            binding.swipeRefresh.setRefreshing(false);
            binding.actionButton.setEnabled(true);
        }
    }

    public final void showToast(final String message) {
        if ((!resumed && !toastAllowed) ||
                !isAlive() ||
                isFinishing() ||
                message == null) {
            return;
        }

        final long now = SystemClock.elapsedRealtime();
        if ((now - lastToastTime) < 350L) {
            return;
        }
        lastToastTime = now;

        final String text = message.toString();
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
        return !destroyed.get() && !isFinishing();
    }

    public final void updateEmptyView() {
        if (binding != null && isAlive()) {
            binding.recyclerView.setVisibility(
                    posts.isEmpty()
                            ? View.GONE
                            : View.VISIBLE
            );
        }
    }
}
