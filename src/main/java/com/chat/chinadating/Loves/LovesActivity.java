package com.chat.chinadating.Loves;

import app.listeners.PaginationScrollListener;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;

import bindings.ActivityCommentsBinding;

import K3.r_2;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

import V3.z_2;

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
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import sources.CacheListener;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.loves.LovesCallback;
import app.loves.LovesResult;
import app.loves.LovesResultListener;

import actions.ActionCallback;

import refs.ActivityRef;

import f4.v0_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import w0.T_2;

public final class LovesActivity extends g.l_2 implements androidx.lifecycle.e_2, ComponentCallbacks2 {
    public static final int highlightColor = android.graphics.Color.parseColor("#107BC863");
    public static final int transparentColor = Color.parseColor("#00FFFFFF");
    public static final c1.f_2 defaultRequestOptions =
        new c1.f_2().d(M0.m_2.b).w(1500).e();

    public ActivityCommentsBinding binding;
    public LovesRepository viewModel;
    public LovesAdapter adapter;
    public com.bumptech.glide.m_2 glideRequests;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyView;
    public ValueAnimator highlightAnimator;

    public final n5.a_2 disposables = new n5.a_2(0);
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<LovesResult> items = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public volatile boolean resumed = false;
    public volatile boolean canToast = true;

    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final T_2 recycledViewPool = new T_2();
    public boolean refreshPending = true;
    public volatile long lastToastTime = 0L;

    public final ActivityRef loadTrigger = new ActivityRef(this, 20);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131492967, null, false);
        View emptyRoot = y3.b_2.o(root, 2131296799);
        if (emptyRoot == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131296799)));
        }
        if (y3.b_2.o(emptyRoot, 2131296712) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131296712)));
        }
        if (y3.b_2.o(emptyRoot, 2131297348) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131297348)));
        }
        if (y3.b_2.o(emptyRoot, 2131297349) == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(emptyRoot.getResources().getResourceName(2131297349)));
        }
        AccountBinding emptyBinding = new AccountBinding((ConstraintLayout) emptyRoot, 7);
        RecyclerView recyclerView = (RecyclerView) y3.b_2.o(root, 2131297119);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297119)));
        }
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) y3.b_2.o(root, 2131297229);
        if (swipeRefreshLayout == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297229)));
        }
        MaterialToolbar toolbar = (MaterialToolbar) y3.b_2.o(root, 2131297527);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(2131297527)));
        }
        ConstraintLayout rootLayout = (ConstraintLayout) root;
        binding = new ActivityCommentsBinding(rootLayout, emptyBinding, recyclerView, swipeRefreshLayout, toolbar, 13);
        setContentView(rootLayout);

        U3.k_2 user = FirebaseAuth.getInstance().f;
        if (user == null) {
            finish();
            return;
        }

        viewModel = new LovesRepository(
            this,
            FirebaseFirestore.getInstance(),
            ((z_2) user).b.a
        );
        viewModel.onCacheSaveListener = this::finishLoading;

        glideRequests = com.bumptech.glide.b_2.c(this).e(this);
        LovesRegistry.register(this);
        getWindow().setStatusBarColor(G.j_2.getColor(this, android.R.color.white));

        // Pick the insets controller implementation for the running API level.
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        AccountBinding keyboardController = new AccountBinding(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        v0_2 insetsController;
        if (sdkInt >= 30) {
            H0_2 controller = new H0_2(window.getInsetsController(), keyboardController);
            insetsController = controller;
            controller.c = window;
        } else {
            insetsController = sdkInt >= 26 ? new G0_2(window, keyboardController)
                    : sdkInt >= 23 ? new F0(window, keyboardController) : new E0_2(window, keyboardController);
        }
        insetsController.C(true);
        B((MaterialToolbar) binding.toolbar);

        y3.b_2 actionBar = z();
        if (actionBar != null) {
            actionBar.S(2131886677);
            actionBar.G(true);
        }
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(v -> finish());

        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        layoutManager.D = 15;
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        recycledViewPool.c(20);
        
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
        emptyView = (ConstraintLayout) ((AccountBinding) binding.emptyLayout).root;
        emptyView.setVisibility(View.GONE);

        highlightAnimator = ValueAnimator.ofArgb(highlightColor, transparentColor);
        highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(animation -> {
            if (binding != null && isAlive()) {
                ((RecyclerView) binding.recyclerView).setBackgroundColor((int) animation.getAnimatedValue());
            }
        });

        adapter = new LovesAdapter(items, loadTrigger);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        ((RecyclerView) binding.recyclerView).j(new PaginationScrollListener(this, 9));
        loadPage(false);
    }

    @Override
    public final void onStart(u_2 owner) {}

    @Override
    public final void onStop(u_2 owner) {}

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (viewModel != null) {
            viewModel.cacheManager.suppressWrites.set(false);
        }
        ActivityTracker.instance.setVisible(true);
        if (glideRequests != null) glideRequests.t();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefreshLayout).c) {
            ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(false);
        }
        handler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setVisible(false);
        if (glideRequests != null) glideRequests.s();
    }

    @Override
    public final void b(u_2 owner) {}

    @Override
    public final void c(u_2 owner) {}

    @Override
    public final void k(u_2 owner) {}

    @Override
    public final void onDestroy(u_2 owner) {}

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed = false;
        loading.set(false);
        LovesRegistry.unregister(this);
        disposables.c();
        handler.removeCallbacksAndMessages(null);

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
        
        recycledViewPool.a();
        emptyView = null;
        layoutManager = null;

        if (viewModel != null) {
            viewModel.saveCursors();
            viewModel.pageCursors.clear();
            viewModel.pendingCursors.clear();
            viewModel.cacheManager.pendingTasks.clear();
            var pending = viewModel.cacheManager.pendingSave.getAndSet(null);
            if (pending != null) pending.cancel(false);
            viewModel.cacheManager.flushPending();
            viewModel.cacheManager.scheduler.shutdown();

            try {
                com.bumptech.glide.d_2.C(
                    viewModel.cacheManager.userPrefs,
                    viewModel.cacheManager.userCache.o()
                );
            } catch (Exception ignored1) {
            }

            viewModel.cacheManager.ioExecutor.shutdown();
            try {
                if (!viewModel.cacheManager.ioExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                    viewModel.cacheManager.ioExecutor.shutdownNow();
                }
            } catch (InterruptedException ignored) {
                viewModel.cacheManager.ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            if (viewModel.cacheManager.mmapStore != null) {
                try {
                    viewModel.cacheManager.mmapStore.close();
                } catch (Exception ignored1) {
                }
            }

            viewModel.cacheManager.pendingWrites.a();
            viewModel = null;
        }

        adapter = null;
        glideRequests = null;
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            int clearedSize = items.size();
            items.clear();
            seenIds.clear();
            if (adapter != null) {
                adapter.stableIds.clear();
                adapter.nextStableId = 0L;
                if (clearedSize > 0) adapter.d(0, clearedSize);
            }
            updateEmptyState();
            refreshPending = true;
            canToast = true;
        }

        if (viewModel == null) return;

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
                    toRemove.clear();
                    cache.listSize.set(cache.loves.size());
                }
            } finally {
                cache.writeLock.unlock();
            }
        }
    }

    public final void addItems(List<LovesResult> newItems, boolean prepend, boolean scrollToTop) {
        if (!isAlive() || newItems.isEmpty()) return;

        ArrayList<LovesResult> filtered = new ArrayList<>(newItems.size());
        for (int i = 0, size = newItems.size(); i < size; i++) {
            LovesResult item = newItems.get(i);
            if (seenIds.add(item.id)) {
                filtered.add(item);
            }
        }
        if (filtered.isEmpty()) return;

        r_2 newCursor = filtered.get(0).timestamp;
        if (newCursor != null) {
            var cursor = viewModel.lastCursor;
            r_2 curr;
            do {
                curr = (r_2) cursor.get();
                if (curr != null && newCursor.a(curr) <= 0) break;
            } while (!cursor.compareAndSet(curr, newCursor));
        }

        int insertAt = prepend ? 0 : items.size();
        if (prepend) {
            items.addAll(0, filtered);
        } else {
            items.addAll(filtered);
        }
        if (adapter != null) adapter.c(insertAt, filtered.size());
        if (scrollToTop && layoutManager != null && isAlive()) {
            layoutManager.b1(0, 0);
        }
    }

    public final boolean isAlive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void finishLoading() {
        updateEmptyState();
        if (binding != null && isAlive()) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) binding.swipeRefreshLayout;
            boolean wasRefreshing = swipeRefreshLayout.c;
            swipeRefreshLayout.setRefreshing(false);
            if (wasRefreshing && binding != null && isAlive() && highlightAnimator != null) {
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

    public final void updateEmptyState() {
        if (binding == null || !isAlive()) return;
        boolean isEmpty = items.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public final void showToast(Integer msg) {
        if (!resumed && !canToast) return;
        if (!isAlive() || !isAlive()) return;

        long now = SystemClock.elapsedRealtime();
        if (now - lastToastTime < 350L) return;
        lastToastTime = now;

        String text = getString(msg);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new ActionCallback(26, this, text));
        }
    }

    public final void loadPage(boolean isNewQuery) {
        if (loading.getAndSet(true)) return;
        if (!isAlive()) {
            loading.set(false);
            return;
        }

        if (isNewQuery) {
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(true);
            refreshPending = true;
        }

        if (viewModel.lastCursor.get() != null) {
            LovesRepository repository = viewModel;
            CursorQueryTask query = new CursorQueryTask(repository, isNewQuery);
            m5.h single = new v5.b_2(query, 1).d(A5.e_2.a);
            LovesServerFallback fallback = new LovesServerFallback(repository, isNewQuery);
            m5.g_2 mainThread = l5.c_2.a();
            s5.b_2 observer = new s5.b_2(1,
                new LovesResultListener(this, isNewQuery, 0),
                new LovesResultListener(this, isNewQuery, 1)
            );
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
            disposables.a(observer);
            return;
        }
        loadMore();
    }

    public final void loadMore() {
        LovesRepository repository = viewModel;
        int size = items.size();
        CacheLoadTask loadTask = new CacheLoadTask(repository, size, 1);
        v5.d_2 loaded = new v5.b_2(loadTask, 1).d(A5.e_2.a);
        PageMapper mapper = new PageMapper(repository, size, 2);
        m5.h single = new v5.h(loaded, mapper, 0);
        if (!repository.initialized.get()) {
            // Until the repository is initialized, wrap the load and subscribe it on the repository's scheduler.
            CacheListener source = new CacheListener(single, 8);
            v5.c_2 wrapped = new v5.c_2(source, 0);
            single = new v5.d_2(wrapped, repository.cacheScheduler, 0);
        }
        m5.g_2 mainThread = l5.c_2.a();
        s5.b_2 observer = new s5.b_2(1,
            new LovesCallback(this, 2),
            new LovesCallback(this, 3)
        );
        Objects.requireNonNull(observer, "observer is null");
        try {
            single.b(new v5.i_2(observer, mainThread));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.d_2.g(e, "subscribeActual failed", e);
        }
        disposables.a(observer);
    }
}
