package com.chat.chinadating.Visitors;

import app.listeners.ViewClickHandler;
import app.listeners.PaginationScrollListener;

import app.chat.handlers.ActivityTracker;

import B1.c0;

import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.BannerAds;

import K3.r_2;

import Q.E0_2;
import Q.F0;
import Q.G0_2;
import Q.H0_2;

import V3.z_2;

import android.animation.ValueAnimator;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.u_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cache.CacheListener;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import databinding.ActivityBinding;
import databinding.EmptyStateBinding;

import f4.v0_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import visitor.RefreshCallback;
import visitor.Visitor;
import visitor.VisitorsCallback;

import w0.T_2;

public final class VisitorsActivity
        extends g.l_2
        implements androidx.lifecycle.e_2, ComponentCallbacks2 {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#107BC863");
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00FFFFFF");
    public static final c1.f_2 REQUEST_OPTIONS = (c1.f_2) 
        ((c1.f_2) 
            ((c1.f_2) new c1.f_2()
                .d(M0.m_2.b))
            .w(1500))
        .e();

    public final n5.a_2 disposables = new n5.a_2(0);
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ActivityBinding binding;
    public VisitorsRepository repository;
    public VisitorsAdapter adapter;
    public com.bumptech.glide.m_2 glideManager;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout emptyLayout;
    public ValueAnimator colorAnimator;

    public final ArrayList<Visitor> visitors = new ArrayList<>();
    public final HashSet<String> seenIds = new HashSet<>();

    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    public volatile boolean resumed      = false;
    public volatile boolean toastsEnabled = true;

    public final AtomicBoolean loading = new AtomicBoolean(false);

    public final T_2 recycledViewPool = new T_2();

    public boolean freshLoad = true;
    public volatile long lastToastTime = 0L;

    public final app.holder.TypedHolder itemClickListener =
        new app.holder.TypedHolder(this, 5);

    // ─────────────────────────────────────────────────────────────────────────
    // lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131493098, null, false);
        ActivityBinding applier = null;
        int missingId;
        bind: {
            missingId = 2131296384;
            FrameLayout adContainer = (FrameLayout) y3.b_2.o(root, 2131296384);
            if (adContainer == null) break bind;
            missingId = 2131296815;
            View emptyRoot = y3.b_2.o(root, 2131296815);
            if (emptyRoot == null) break bind;
            // children of the empty-state layout are reported against that layout
            int missingChildId = 0;
            if ((ImageView) y3.b_2.o(emptyRoot, 2131296761) == null) {
                missingChildId = 2131296761;
            } else if ((TextView) y3.b_2.o(emptyRoot, 2131297489) == null) {
                missingChildId = 2131297489;
            } else if ((TextView) y3.b_2.o(emptyRoot, 2131297490) == null) {
                missingChildId = 2131297490;
            }
            if (missingChildId != 0) {
                throw new NullPointerException("Missing required view with ID: "
                    .concat(emptyRoot.getResources().getResourceName(missingChildId)));
            }
            EmptyStateBinding emptyState =
                new EmptyStateBinding((ConstraintLayout) emptyRoot);
            missingId = 2131297128;
            RecyclerView recyclerView = (RecyclerView) y3.b_2.o(root, 2131297128);
            if (recyclerView == null) break bind;
            missingId = 2131297233;
            SwipeRefreshLayout swipeRefresh =
                (SwipeRefreshLayout) y3.b_2.o(root, 2131297233);
            if (swipeRefresh == null) break bind;
            missingId = 2131297529;
            MaterialToolbar toolbar = (MaterialToolbar) y3.b_2.o(root, 2131297529);
            if (toolbar == null) break bind;
            applier = new ActivityBinding((ConstraintLayout) root, adContainer,
                emptyState, recyclerView, swipeRefresh, toolbar, 11);
        }
        if (applier == null) {
            throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(missingId)));
        }

        binding = applier;
        setContentView((ConstraintLayout) root);

        U3.k_2 fbUser = FirebaseAuth.getInstance().f;
        if (fbUser == null) {
            finish();
            return;
        }

        repository   = new VisitorsRepository(this,
            FirebaseFirestore.getInstance(), ((z_2) fbUser).b.a);
        glideManager = com.bumptech.glide.b_2.c(this).e(this);

        VisitorsSession.register(this);
        getWindow().setStatusBarColor(
            G.j_2.getColor(this, android.R.color.white));

        Window window = getWindow();
        c0 keyboardController = new c0(getWindow().getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        v0_2 controller;
        if (sdk >= 30) {
            WindowInsetsController insetsController = window.getInsetsController();
            H0_2 api30Controller = new H0_2(insetsController, keyboardController);
            controller = api30Controller;
            api30Controller.c = window;
        } else {
            controller = sdk >= 26 ? new G0_2(window, keyboardController)
                    : sdk >= 23 ? new F0(window, keyboardController)
                    : new E0_2(window, keyboardController);
        }
        controller.C(true);

        B((MaterialToolbar) binding.toolbar);

        y3.b_2 dr = z();
        if (dr != null) {
            dr.S(R.string.options_visitors);
            dr.G(true);
        }
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(
            new ViewClickHandler(this, 10));

        layoutManager = new LinearLayoutManager(1);
        layoutManager.D = 15;
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        recycledViewPool.c(20);

        // view cache grows with device RAM, capped at 100
        int cacheSize = 20;
        android.app.ActivityManager am = (android.app.ActivityManager)
            getSystemService(android.content.Context.ACTIVITY_SERVICE);
        if (am != null) {
            android.app.ActivityManager.MemoryInfo info =
                new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            long totalMb = info.totalMem / 1048576L;
            cacheSize = 20 * (totalMb <= 512 ? 2 : totalMb <= 1024 ? 3 : 4);
        }
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(Math.min(cacheSize, 100));

        ((SwipeRefreshLayout) binding.swipeRefresh)
            .setOnRefreshListener(new VisitorsCallback(this, 1));
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        emptyLayout = ((EmptyStateBinding) binding.emptyState).root;
        emptyLayout.setVisibility(View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((RecyclerView) binding.recyclerView).setVisibility(View.VISIBLE);

        colorAnimator = ValueAnimator.ofArgb(HIGHLIGHT_COLOR, TRANSPARENT_COLOR);
        colorAnimator.setDuration(500);
        colorAnimator.addUpdateListener(
            new app.listeners.ActivityColorAnimatorListener(this, 5));

        adapter = new VisitorsAdapter(visitors, itemClickListener);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        ((RecyclerView) binding.recyclerView).j(
            new PaginationScrollListener(this, 4));

        loadVisitors(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        VisitorsRepository _repo = repository;
        if (_repo != null) _repo.cache.suppressWrites.set(false);
        ActivityTracker.instance.setActive(true);
        com.bumptech.glide.m_2 gm = glideManager;
        if (gm != null) gm.t();
        AdConfigHolder.instance.preload(
            this, repository.cache.firestore, repository.cache.ownerId, null);
        AdLoader ads = AdConfigHolder.instance;
        if (!ads.isPremiumUser() && !ads.isAdsDisabled()
                && ThreadLocalRandom.current().nextInt(
                    ads.isReducedFrequency() ? 2 : 1) == 0) {
            BannerAds.show(this,
                (FrameLayout) binding.adContainer);
        }
    }

    @Override public final void c(u_2 owner) {}
    @Override public final void k(u_2 owner) {}
    @Override public final void onStart(u_2 owner) {}
    @Override public final void onStop(u_2 owner) {}
    @Override public final void b(u_2 owner) {}
    @Override public final void onDestroy(u_2 owner) {}

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            if (swipe.c) swipe.setRefreshing(false);
        }
        handler.removeCallbacksAndMessages(null);
        ActivityTracker.instance.setActive(false);
        com.bumptech.glide.m_2 gm = glideManager;
        if (gm != null) gm.s();
    }

    @Override
    public final void onDestroy() {
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        VisitorsSession.unregister(this);

        disposables.c();
        handler.removeCallbacksAndMessages(null);

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).n();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        recycledViewPool.a();
        emptyLayout   = null;
        layoutManager = null;

        VisitorsRepository _repo = repository;
        if (_repo != null) {
            _repo.persistCursors();
            _repo.pageTimestamps.clear();
            _repo.pendingCursors.clear();
            VisitorsCacheManager cm = _repo.cache;
            cm.pendingTasks.clear();
            ScheduledFuture<?> pending =
                (ScheduledFuture<?>) cm.pendingFlush.getAndSet(null);
            if (pending != null) pending.cancel(false);
            cm.drainQueue();
            cm.scheduler.shutdown();
            try {
                com.bumptech.glide.d_2.C(
                    cm.userPrefs, cm.userCache.snapshot());
            } catch (Exception ignored) {}
            cm.ioExecutor.shutdown();
            try {
                if (!cm.ioExecutor.awaitTermination(2, TimeUnit.SECONDS))
                    cm.ioExecutor.shutdownNow();
            } catch (InterruptedException e) {
                cm.ioExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
            if (cm.mmapStore != null) {
                try { cm.mmapStore.close(); } catch (Exception ignored) {}
            }
            cm.writeQueue.clear();
            repository = null;
        }

        adapter      = null;
        glideManager = null;
        super.onDestroy();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_COMPLETE) {
            int size = visitors.size();
            visitors.clear();
            seenIds.clear();
            if (adapter != null) {
                adapter.animatedIds.clear();
                adapter.lastAnimatedAt = 0L;
                if (size > 0) adapter.d(0, size);
            }
            updateEmptyState();
            freshLoad     = true;
            toastsEnabled = true;
        }

        VisitorsRepository _repo = repository;
        if (_repo != null && level >= TRIM_MEMORY_MODERATE) {
            VisitorsCacheManager cm = _repo.cache;
            cm.suppressWrites.set(true);
            cm.writeLock.lock();
            try {
                // keep only the first 30 cached entries
                if (cm.visitors.size() > 30) {
                    List<VisitorCacheEntry> old =
                        cm.visitors.subList(30, cm.visitors.size());
                    ConcurrentHashMap<String, VisitorCacheEntry> idx =
                        (ConcurrentHashMap<String, VisitorCacheEntry>) cm.index.get();
                    for (VisitorCacheEntry e : old) {
                        if (e != null) {
                            idx.remove(e.key);
                            cm.seenIds.remove(e.key);
                        }
                    }
                    old.clear();
                    cm.totalCount.set(cm.visitors.size());
                }
            } finally {
                cm.writeLock.unlock();
            }
        }
    }

    public final void loadVisitors(boolean isRefresh) {
        if (loading.getAndSet(true)) return;
        if (!isActive()) { loading.set(false); return; }

        if (isRefresh) {
            if (binding != null) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            freshLoad = true;
        }

        r_2 last = (r_2) repository.lastKey.get();
        if (last != null) {
            VisitorsRepository repo = repository;
            NewerVisitorsQuery query = new NewerVisitorsQuery(repo, isRefresh);
            m5.h source = new v5.b_2(query, 1).d(A5.e_2.a);
            NewerVisitorsMapper mapper = new NewerVisitorsMapper(repo, isRefresh);
            m5.g_2 mainScheduler = l5.c_2.a();
            RefreshCallback onSuccess = new RefreshCallback(this, isRefresh, 0);
            RefreshCallback onError = new RefreshCallback(this, isRefresh, 1);
            s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
            Objects.requireNonNull(observer, "observer is null");
            // subscribe: query, map the result, deliver on the main scheduler
            try {
                v5.i_2 scheduledObserver = new v5.i_2(observer, mainScheduler);
                Objects.requireNonNull(scheduledObserver, "observer is null");
                try {
                    source.b(new v5.g_2(scheduledObserver, mapper, 0));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    com.bumptech.glide.c_2.z(e);
                    NullPointerException npe =
                        new NullPointerException("subscribeActual failed");
                    npe.initCause(e);
                    throw npe;
                }
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                throw j1.d_2.g(e, "subscribeActual failed", e);
            }
            disposables.a(observer);
        } else {
            loadMore();
        }
    }

    public final void loadMore() {
        VisitorsRepository repo = repository;
        int size = visitors.size();
        OlderVisitorsQuery query = new OlderVisitorsQuery(repo, size, 1);
        v5.d_2 fetched = new v5.b_2(query, 1).d(A5.e_2.a);
        OlderVisitorsMapper mapper = new OlderVisitorsMapper(repo, size, 2);
        m5.h source = new v5.h(fetched, mapper, 0);
        if (!repo.cacheLoaded.get()) {
            CacheListener deferred = new CacheListener(source, 8);
            v5.c_2 wrapped = new v5.c_2(deferred, 0);
            source = new v5.d_2(wrapped, repo.cacheWriter, 0);
        }
        m5.g_2 mainScheduler = l5.c_2.a();
        VisitorsCallback onSuccess = new VisitorsCallback(this, 2);
        VisitorsCallback onError = new VisitorsCallback(this, 3);
        s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
        Objects.requireNonNull(observer, "observer is null");
        try {
            source.b(new v5.i_2(observer, mainScheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            throw j1.d_2.g(e, "subscribeActual failed", e);
        }
        disposables.a(observer);
    }

    public final void addVisitors(List<Visitor> newVisitors,
            boolean atTop, boolean scrollToTop) {
        if (!isActive() || newVisitors.isEmpty()) return;

        ArrayList<Visitor> toAdd =
            new ArrayList<>(newVisitors.size());
        for (int i = 0, s = newVisitors.size(); i < s; i++) {
            Visitor v = newVisitors.get(i);
            if (seenIds.add(v.id)) toAdd.add(v);
        }
        if (toAdd.isEmpty()) return;

        // move the newest-seen key forward only, never back
        r_2 candidate = toAdd.get(0).timestamp;
        if (candidate != null) {
            AtomicReference lastKey = repository.lastKey;
            while (true) {
                r_2 prev = (r_2) lastKey.get();
                if (prev != null && candidate.a(prev) <= 0) break;
                if (lastKey.compareAndSet(prev, candidate)) break;
            }
        }

        int insertAt = atTop ? 0 : visitors.size();
        if (atTop) visitors.addAll(0, toAdd);
        else       visitors.addAll(toAdd);

        if (adapter != null) adapter.c(insertAt, toAdd.size());

        if (scrollToTop && layoutManager != null && isActive())
            layoutManager.b1(0, 0);
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void onRefreshFinished() {
        updateEmptyState();
        if (binding != null && isActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            boolean wasRefreshing = swipe.c;
            swipe.setRefreshing(false);
            if (wasRefreshing && binding != null && isActive()
                    && colorAnimator != null) {
                try {
                    layoutManager.b1(0, 0);
                    if (colorAnimator.isRunning()) colorAnimator.cancel();
                    colorAnimator.start();
                } catch (Exception ignored) {}
            }
        }
        loading.set(false);
    }

    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;
        boolean empty = visitors.isEmpty();
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    public final void showToast(Integer messageRes) {
        if (!resumed && !toastsEnabled) return;
        if (!isActive()) return;
        if (!isActive()) return;
        long now = SystemClock.elapsedRealtime();
        if (now - lastToastTime < 350) return;
        lastToastTime = now;
        String msg = getString(messageRes);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(
                new app.listeners.UiTaskRunner(23, this, msg));
        }
    }
}
