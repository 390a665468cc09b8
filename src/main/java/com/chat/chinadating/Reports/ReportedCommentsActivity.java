package com.chat.chinadating.Reports;

import app.listeners.AccessGuard;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.CommentReport;
import app.listeners.PaginationScrollListener;
import app.listeners.ReportedCommentsCallback;
import app.listeners.ReportedCommentsClickListener;
import app.listeners.ReportedCommentsHandler;
import app.listeners.UiTaskRunner;

import B1.c0;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CommentsActivityHolder;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import databinding.ReportedCommentsBinding;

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

import storage.DiskCache;

import support.CacheListener;

import w0.T_2;

public final class ReportedCommentsActivity extends g.l_2 implements androidx.lifecycle.e_2, ComponentCallbacks2 {

    public static final int colorStart = Color.parseColor("#107BC863");
    public static final int colorEnd = Color.parseColor("#00FFFFFF");

    public static final c1.f_2 glideOptions = (c1.f_2)
            ((c1.f_2) ((c1.f_2)
                    new c1.f_2()
                            .d(M0.m_2.b))
                    .w(1500))
                    .e();

    public final n5.a_2 disposables = new n5.a_2(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayList reports = new ArrayList();
    public final HashSet seenKeys = new HashSet();
    public ReportPagingCache reportsLoader;
    public LinearLayoutManager layoutManager;
    public ReportAdapter adapter;
    public ReportedCommentsBinding binding;
    public ValueAnimator highlightAnimator;
    public com.bumptech.glide.m_2 glideManager;
    public LinearLayout emptyView;

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean toastEnabled = true;
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean pending = new AtomicBoolean(false);

    public final T_2 viewPool = new T_2();

    public boolean refreshRequested = true;
    public volatile long lastToastTime = 0L;

    public final CommentsActivityHolder adapterCallback = new CommentsActivityHolder((Object) this, 1);

    public final void onLoadFinished() {
        updateEmptyState();
        if (binding == null || !isActive()) {
            loading.set(false);
            return;
        }
        SwipeRefreshLayout sw = binding.swipeRefresh;
        boolean wasRefreshing = sw.c;
        sw.setRefreshing(false);
        if (wasRefreshing && binding != null && isActive() && highlightAnimator != null) {
            try {
                layoutManager.b1(0, 0);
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

        U3.k_2 currentUser = FirebaseAuth.getInstance().f;
        if (currentUser == null || !AccessGuard.canAccess(this)) {
            finish();
            return;
        }

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(2131492902, null, false);
        binding = (ReportedCommentsBinding) a0.b_2.a.b(view);
        setContentView(binding.getRoot());

        reportsLoader = new ReportPagingCache(this, FirebaseFirestore.getInstance(), ((V3.z_2) currentUser).b.a);
        glideManager = com.bumptech.glide.b_2.c(this).e(this);

        ActivityTracker.register(this);

        Window window = getWindow();
        getWindow().setStatusBarColor(G.j_2.getColor(this, android.R.color.white));
        View decorView = getWindow().getDecorView();
        c0 keyboardController = new c0(decorView);
        int sdk = Build.VERSION.SDK_INT;
        v0_2 insetsController;
        if (sdk >= 30) {
            H0_2 controller30 = new H0_2(window.getInsetsController(), keyboardController);
            insetsController = controller30;
            controller30.c = window;
        } else {
            insetsController = sdk >= 26 ? new G0_2(window, keyboardController)
                    : sdk >= 23 ? new F0(window, keyboardController)
                    : new E0_2(window, keyboardController);
        }
        insetsController.C(true);

        B(binding.toolbar);
        y3.b_2 ab = z();
        if (ab != null) {
            ab.T("Reported Comments");
            ab.G(true);
        }
        binding.toolbar.setNavigationOnClickListener(new ReportedCommentsClickListener(this, 0));

        layoutManager = new LinearLayoutManager(1);
        layoutManager.D = 15;
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setHasFixedSize(true);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.setRecycledViewPool(viewPool);
        viewPool.c(20);

        // Scale the item view cache with the device's total memory
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
        binding.swipeRefresh.setDistanceToTriggerSync(200);

        binding.retryButton.setVisibility(View.VISIBLE);
        binding.retryButton.setOnClickListener(new ReportedCommentsClickListener(this, 1));

        emptyView = binding.emptyStub.root;
        emptyView.setVisibility(View.GONE);

        highlightAnimator = ValueAnimator.ofArgb(colorStart, colorEnd);
        highlightAnimator.setDuration(500);
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 1));

        adapter = new ReportAdapter(reports, adapterCallback);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.j(new PaginationScrollListener(this, 0));

        loadReports(false);
    }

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

        Timestamp latestCursor = (Timestamp) reportsLoader.latestCursor.get();
        if (latestCursor != null && !reports.isEmpty()) {
            ReportPagingCache finalCache = reportsLoader;

            CachedListCallable cachedListCallable =
                    new CachedListCallable(finalCache, isRefresh, 0);
            m5.h cachedObs = new v5.b_2(cachedListCallable, 1)
                    .d(A5.e_2.a);

            final ServerFetchFunction serverFetch =
                    new ServerFetchFunction(finalCache, isRefresh, 0);

            m5.g_2 d1 = l5.c_2.a();

            ReportedCommentsCallback cbSuccess =
                    new ReportedCommentsCallback(this, isRefresh, 0);
            ReportedCommentsCallback cbError =
                    new ReportedCommentsCallback(this, isRefresh, 1);

            s5.b_2 obs =
                    new s5.b_2(1, cbSuccess, cbError);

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

            disposables.a(obs);

        } else {
            loadMore();
        }
    }

    public final void loadMore() {
        ReportPagingCache finalCache = reportsLoader;
        int currentSize = reports.size();

        CacheLookupCallable cacheLookupCallable =
                new CacheLookupCallable(finalCache, currentSize, 1);
        v5.d_2 cacheCheck = new v5.b_2(cacheLookupCallable, 1)
                .d(A5.e_2.a);

        m5.h fetchSource = new v5.h(
                cacheCheck,
                new ReportPageMapper(finalCache, currentSize, 2),
                0
        );

        if (!(finalCache.cacheReady.get())) {
            v5.c_2 deferred = new v5.c_2(
                    new CacheListener(fetchSource, 8),
                    0
            );
            fetchSource = new v5.d_2(deferred, finalCache.cacheReadySignal, 0);
        }

        m5.g_2 d = l5.c_2.a();

        s5.b_2 obs = new s5.b_2(1,
                new ReportedCommentsHandler(this, 5),
                new ReportedCommentsHandler(this, 6));

        Objects.requireNonNull(obs, "observer is null");
        try {
            fetchSource.b(new v5.i_2(obs, d));
        } catch (NullPointerException npe) {
            throw npe;
        } catch (Throwable t) {
            throw j1.d_2.g(t, "subscribeActual failed", t);
        }

        disposables.a(obs);
    }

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

        int insertPos = atFront ? 0 : reports.size();
        if (atFront) {
            reports.addAll(0, unique);
        } else {
            reports.addAll(unique);
        }

        if (adapter != null) {
            adapter.c(insertPos, unique.size());
        }
        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.b1(0, 0);
        }
    }

    public final void resetRefreshing() {
        pending.set(false);
        if (binding != null && isActive()) {
            binding.swipeRefresh.setRefreshing(false);
            binding.retryButton.setEnabled(true);
        }
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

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

    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;

        boolean empty = reports.isEmpty();
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        binding.recyclerView.setVisibility(empty != false ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 80) {
            int size = reports.size();
            reports.clear();
            seenKeys.clear();
            if (adapter != null) {
                adapter.itemCache.clear();
                adapter.lastUpdateTime = 0L;
                if (size > 0) {
                    adapter.d(0, size);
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
            cm.paused.set(true);
            cm.lock.lock();
            try {
                // Keep only the first 30 cached comments
                if (cm.comments.size() > 30) {
                    List excess = cm.comments.subList(30, cm.comments.size());
                    ConcurrentHashMap map = (ConcurrentHashMap) cm.mapRef.get();
                    for (CachedReport cp : (List<CachedReport>) excess) {
                        if (cp != null) {
                            map.remove(cp.id);
                            cm.keyIndex.remove(cp.id);
                        }
                    }
                    excess.clear();
                    cm.sizeCounter.set(cm.comments.size());
                    cm.dirty.set(false);
                }
            } finally {
                cm.lock.unlock();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!AccessGuard.canAccess(this)) {
            finish();
            return;
        }
        resumed = true;
        ReportPagingCache cache = reportsLoader;
        if (cache != null) {
            cache.commentCache.paused.set(false);
        }
        com.bumptech.glide.m_2 gm = glideManager;
        if (gm != null) gm.t();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null) {
            SwipeRefreshLayout sw = binding.swipeRefresh;
            if (sw.c) sw.setRefreshing(false);
        }
        mainHandler.removeCallbacksAndMessages(null);

        com.bumptech.glide.m_2 gm = glideManager;
        if (gm != null) gm.s();
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        ActivityTracker.unregister(this);
        disposables.c();
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        if (binding != null) {
            binding.recyclerView.setAdapter(null);
            binding.recyclerView.n();
            binding.recyclerView.setLayoutManager(null);
            binding = null;
        }

        viewPool.a();
        emptyView = null;
        layoutManager = null;

        ReportPagingCache cache = reportsLoader;
        if (cache != null) {
            cache.savePendingCursors();
            cache.pages.clear();
            cache.pendingCursors.clear();
            ReportedCommentsCacheManager cm = cache.commentCache;
            cm.entries.clear();
            Future st = (ScheduledFuture) cm.saveTask.getAndSet(null);
            if (st != null) st.cancel(false);
            cm.flushPending();
            ExecutorService we = cm.writeExecutor;
            we.shutdown();
            try {
                if (!we.awaitTermination(2, TimeUnit.SECONDS)) we.shutdownNow();
            } catch (InterruptedException e) {
                we.shutdownNow();
                Thread.currentThread().interrupt();
            }
            try {
                com.bumptech.glide.d_2.C(cm.cacheDir, cm.store.snapshot());
            } catch (Exception e) {
            }
            ExecutorService re = cm.readExecutor;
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
            cm.resources.release();
            reportsLoader = null;
        }

        adapter = null;
        glideManager = null;
        super.onDestroy();
    }

    @Override
    public final void b(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void c(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void k(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void onStart(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void onStop(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void onDestroy(androidx.lifecycle.u_2 owner) {
    }
}
