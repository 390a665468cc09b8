package com.chat.chinadating.Posts;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;

import B1.c0;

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

import f4.v0_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.chat.messages.DispatchTask;

import w0.G_2;
import w0.T_2;

import app.posts.PostsQuery;
import app.posts.UserPostsCallback;
import app.posts.UserPostsLoadObserver;
import app.posts.UserPostsClickListener;

public final class UserPostsActivity extends g.l_2 implements androidx.lifecycle.e_2, ComponentCallbacks2 {

    public static final int HIGHLIGHT_COLOR = Color.parseColor("#107BC863");
    public static final int TRANSPARENT_COLOR = Color.parseColor("#00FFFFFF");

    public static final c1.f_2 SHORT_REQUEST_OPTIONS =
            (c1.f_2) ((c1.f_2) ((c1.f_2) new c1.f_2().d(M0.m_2.b)).w(1500)).e();
    public static final c1.f_2 LONG_REQUEST_OPTIONS =
            (c1.f_2) ((c1.f_2) ((c1.f_2) new c1.f_2().d(M0.m_2.b)).w(2000)).e();

    public ActivityBinding binding;
    public UserPostsRepository repository;
    public CommentsPostsAdapter postsAdapter;
    public com.bumptech.glide.RequestManager requestManager;

    public final n5.a_2 disposables = new n5.a_2(0);

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LinearLayoutManager layoutManager;
    public final ArrayList items = new ArrayList<>();
    public final HashSet itemIds = new HashSet<>();

    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public volatile boolean resumed = false;
    public volatile boolean initialLoad = true;
    public final AtomicBoolean loading = new AtomicBoolean(false);
    public final AtomicBoolean actionInProgress = new AtomicBoolean(false);

    public final T_2 viewPool = new T_2();

    public boolean hasMorePages = true;

    public volatile long lastToastTime = 0L;
    public ValueAnimator highlightAnimator;

    public final DelegatingCallback adapterCallback = new DelegatingCallback(this, 21);

    public final void finishLoading() {
        updateEmptyState();

        if (binding != null && isActive()) {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) binding.swipeRefresh;
            final boolean was = swipe.c;
            swipe.setRefreshing(false);

            if (was && binding != null && isActive() && highlightAnimator != null) {
                try {
                    layoutManager.b1(0, 0);
                    if (highlightAnimator.isRunning()) highlightAnimator.cancel();
                    highlightAnimator.start();
                } catch (Exception ignored) {
                }
            }
        }
        loading.set(false);
    }

    public final void addPosts(List<PostsQuery> posts, boolean refresh, boolean scrollToTop) {
        if (!isActive() || posts.isEmpty()) return;

        ArrayList filtered = new ArrayList<>(posts.size());
        for (PostsQuery post : posts) {
            if (itemIds.add(post.id)) {
                filtered.add(post);
            }
        }
        if (filtered.isEmpty()) return;

        K3.r_2 ts = ((PostsQuery) filtered.get(0)).timestamp;
        if (ts != null) {
            final UserPostsRepository repo = repository;
            // Avanza il cursore solo se il nuovo timestamp è più recente
            while (true) {
                K3.r_2 current = (K3.r_2) repo.newestTimestamp.get();
                if (current != null && ts.a(current) <= 0) break;
                if (repo.newestTimestamp.compareAndSet(current, ts)) break;
            }
        }

        final int startPos;
        if (refresh) {
            startPos = 0;
            items.addAll(0, filtered);
        } else {
            startPos = items.size();
            items.addAll(filtered);
        }

        G_2 adapter = postsAdapter;
        if (adapter != null) {
            adapter.c(startPos, filtered.size());
        }

        if (scrollToTop && layoutManager != null && isActive()) {
            layoutManager.b1(0, 0);
        }
    }

    public final boolean isActive() {
        return !destroyed.get() && !isFinishing();
    }

    public final void loadPosts(boolean refresh) {
        if (loading.getAndSet(true)) return;
        if (!isActive()) { loading.set(false); return; }

        if (refresh) {
            if (binding != null) {
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
            }
            hasMorePages = true;
            initialLoad = true;

            int size = items.size();
            items.clear();
            itemIds.clear();

            if (postsAdapter != null) {
                postsAdapter.itemCache.clear();
                postsAdapter.lastUpdate = 0L;
                if (size > 0) {
                    postsAdapter.d(0, size);
                }
            }
        }

        if ((K3.r_2) repository.newestTimestamp.get() != null) {
            n5.a_2 bag = disposables;
            UserPostsRepository repo = repository;
            NewerPostsTask task = new NewerPostsTask(repo, refresh, 1);
            m5.h source = new v5.b_2(task, 1).d(A5.e_2.a);
            NewerPostsMapper mapper = new NewerPostsMapper(repo, refresh);
            m5.g_2 mainScheduler = l5.c_2.a();
            UserPostsLoadObserver onSuccess = new UserPostsLoadObserver(this, refresh, 0);
            UserPostsLoadObserver onError = new UserPostsLoadObserver(this, refresh, 1);
            s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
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
                throw util.CacheUtils.wrapFailure(e, "subscribeActual failed", e);
            }
            bag.a(observer);
            return;
        }
        loadNextPage();
    }

    public final void loadNextPage() {
        UserPostsRepository repo = repository;
        int size = items.size();
        PageTask task = new PageTask(repo, size, 1);
        v5.d_2 subscribed = new v5.b_2(task, 1).d(A5.e_2.a);
        PageMapper mapper = new PageMapper(repo, size, 2);
        m5.h source = new v5.h(subscribed, mapper, 0);
        if (!repo.loaded.get()) {
            c4.A_2 supplier = new c4.A_2(source, 8);
            v5.c_2 deferred = new v5.c_2(supplier, 0);
            t5.b_2 scheduler = repo.scheduler;
            source = new v5.d_2(deferred, scheduler, 0);
        }
        m5.g_2 mainScheduler = l5.c_2.a();
        UserPostsCallback onSuccess = new UserPostsCallback(this, 5);
        UserPostsCallback onError = new UserPostsCallback(this, 6);
        s5.b_2 observer = new s5.b_2(1, onSuccess, onError);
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

    public final void onActionFinished() {
        actionInProgress.set(false);
        if (binding != null && isActive()) {
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            ((FloatingActionButton) binding.fab).setEnabled(true);
        }
    }

    public final void showToast(String msg) {
        if ((!resumed && !initialLoad) || !isActive() || !isActive() || msg == null) return;
        final String safe = msg.toString();

        final long now = SystemClock.elapsedRealtime();
        if (now - lastToastTime < 350) return;
        lastToastTime = now;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, safe, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new DispatchTask(12, this, safe));
        }
    }

    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;
        boolean empty = items.isEmpty();
        ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
        ((TextView) binding.emptyView).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492910, null, false);
        int missingId = 2131296643;
        FloatingActionButton fab = (FloatingActionButton) y3.b_2.o(view, 2131296643);
        if (fab != null) {
            missingId = 2131297122;
            RecyclerView recyclerView = (RecyclerView) y3.b_2.o(view, 2131297122);
            if (recyclerView != null) {
                missingId = 2131297227;
                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) y3.b_2.o(view, 2131297227);
                if (swipeRefresh != null) {
                    missingId = 2131297326;
                    TextView emptyView = (TextView) y3.b_2.o(view, 2131297326);
                    if (emptyView != null) {
                        missingId = 2131297526;
                        MaterialToolbar toolbar = (MaterialToolbar) y3.b_2.o(view, 2131297526);
                        if (toolbar != null) {
                            ConstraintLayout root = (ConstraintLayout) view;
                            binding = new ActivityBinding(root, fab, recyclerView, swipeRefresh, emptyView, toolbar, 1);
                            setContentView(root);

                            com.google.firebase.auth.FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user == null) { finish(); return; }

                            repository = new UserPostsRepository(this, FirebaseFirestore.getInstance(),
                                    user.getUid());

                            requestManager = com.bumptech.glide.Glide.c(this).e(this);
                            ActivityRegistry.register(this);

                            getWindow().setStatusBarColor(G.j_2.getColor(this, android.R.color.white));
                            Window window = getWindow();
                            View decorView = getWindow().getDecorView();
                            c0 keyboardController = new c0(decorView);
                            int sdk = Build.VERSION.SDK_INT;
                            v0_2 insetsController;
                            if (sdk >= 30) {
                                WindowInsetsController platformController = window.getInsetsController();
                                H0_2 api30Controller = new H0_2(platformController, keyboardController);
                                insetsController = api30Controller;
                                api30Controller.c = window;
                            } else {
                                insetsController = sdk >= 26 ? new G0_2(window, keyboardController)
                                        : sdk >= 23 ? new F0(window, keyboardController) : new E0_2(window, keyboardController);
                            }
                            insetsController.C(true);

                            B((MaterialToolbar) binding.toolbar);
                            y3.b_2 actionBar = z();
                            if (actionBar != null) {
                                actionBar.S(2131886680);
                                actionBar.G(true);
                            }

                            ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new UserPostsClickListener(this, 0));

                            layoutManager = new LinearLayoutManager(1);
                            layoutManager.D = 8;

                            ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
                            ((RecyclerView) binding.recyclerView).setHasFixedSize(true);

                            ((RecyclerView) binding.recyclerView).setItemAnimator(null);

                            ((RecyclerView) binding.recyclerView).setRecycledViewPool(viewPool);

                            viewPool.c(20);

                            final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            int cacheSize = 20;
                            if (am != null) {
                                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                am.getMemoryInfo(mi);
                                long totalMB = mi.totalMem / 1048576L;
                                cacheSize = Math.min(20 * (totalMB > 1024 ? 4 : (totalMB > 512) ? 3 : 2), 100);
                            }
                            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

                            ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new UserPostsCallback(this, 4));
                            ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);
                            ((FloatingActionButton) binding.fab).setOnClickListener(new UserPostsClickListener(this, 1));

                            ((FloatingActionButton) binding.fab).setVisibility(View.VISIBLE);

                            highlightAnimator = ValueAnimator.ofArgb(HIGHLIGHT_COLOR, TRANSPARENT_COLOR);
                            highlightAnimator.setDuration(500);
                            highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 17));

                            postsAdapter = new CommentsPostsAdapter(items, adapterCallback, (byte) 0);
                            ((RecyclerView) binding.recyclerView).setAdapter(postsAdapter);

                            ((RecyclerView) binding.recyclerView).j(new PaginationScrollListener(this, 15));

                            loadPosts(false);
                            return;
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void k(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (repository != null) {
            repository.cache.writesPaused.set(false);
        }
        if (requestManager != null) requestManager.t();
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefresh).c) {
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
        }
        mainHandler.removeCallbacksAndMessages(null);

        if (requestManager != null) requestManager.s();
    }

    @Override
    public final void onDestroy() {
        // Flag atomici
        destroyed.set(true);
        resumed = false;
        loading.set(false);

        ActivityRegistry.unregister(this);

        disposables.c();

        // Handler - rimuove i messaggi pendenti
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.removeAllListeners();
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).n();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }

        viewPool.a();
        layoutManager = null;

        if (repository != null) {
            // 1. Disconnetti il listener
            repository.cache.listener = null;

            // 2. Annulla i caricamenti e pulisci i cursori in memoria
            repository.cancelLoads();
            repository.pageCursors.clear();
            repository.pendingCursors.clear();

            // 3. Spegni il manager della cache
            UserPostsCacheManager cache = repository.cache;

            cache.pendingTasks.clear();

            // Cancella il task programmato
            ScheduledFuture<?> sched = (ScheduledFuture<?>) cache.scheduledWrite.getAndSet(null);
            if (sched != null) sched.cancel(false);
            cache.flush();

            // Spegni gli scheduler
            cache.scheduler.shutdown();
            ExecutorService exec = cache.executor;
            if (!exec.isShutdown()) {
                exec.execute(new CacheMaintenanceTask(cache, 0));
            }
            exec.shutdown();
            try {
                if (!exec.awaitTermination(2, TimeUnit.SECONDS)) exec.shutdownNow();
            } catch (InterruptedException e) {
                exec.shutdownNow();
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

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level >= 80) { // Memoria critica
            // Azzera lista UI
            int size = items.size();
            items.clear();
            itemIds.clear();

            if (postsAdapter != null) {
                postsAdapter.itemCache.clear();
                postsAdapter.lastUpdate = 0;
                if (size > 0) {
                    postsAdapter.d(0, size);
                }
            }

            updateEmptyState();

            hasMorePages = true;
            initialLoad = true;
        }

        if (repository != null && level >= 60) { // Memoria moderatamente critica
            // Istruiamo la cache a ridurre le voci
            UserPostsCacheManager cacheManager = repository.cache;
            cacheManager.writesPaused.set(true);

            cacheManager.writeLock.lock();
            try {
                if (cacheManager.posts.size() > 30) {
                    List<CachedPost> remove = cacheManager.posts.subList(30, cacheManager.posts.size());
                    ConcurrentHashMap<String, CachedPost> index =
                            (ConcurrentHashMap<String, CachedPost>) cacheManager.postsIndex.get();

                    for (CachedPost post : remove) {
                        if (post != null) {
                            index.remove(post.id);
                            cacheManager.seenIds.remove(post.id);
                            cacheManager.postCache.remove(post.id);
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

    @Override
    public final void b(androidx.lifecycle.u_2 owner) {
    }

    @Override
    public final void c(androidx.lifecycle.u_2 owner) {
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
