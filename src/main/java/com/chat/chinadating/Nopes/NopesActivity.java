/*
 * Shows a paged, pull-to-refresh list of NopeItem rows for the signed-in Firebase user and ends
 * with the first loadPage call from onCreate. Loads run through RxJava on IO threads. Results are
 * observed on the main thread by PageAction or NopesAction handlers. addItems merges a batch into
 * the shared items list that the adapter reads, drops userIds already in seenIds, and moves the
 * repository's timestamp cursor forward. loadPage uses the loading flag to refuse a new request
 * while one is pending; finishRefresh clears that flag and updates the empty state. The lifecycle
 * overrides pause and resume Glide and the repository cache, trim data under memory pressure, and
 * have onDestroy dispose subscriptions and flush and shut down the cache.
 */
package com.chat.chinadating.Nopes;

import app.listeners.ActivityColorAnimatorListener;
import app.listeners.PaginationScrollListener;
import app.listeners.ViewClickHandler;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/

import app.chat.handlers.ActivityTracker;

import app.chat.messages.DispatchTask;

import app.ui.DelegatingCallback;

import app.users.ResultDispatcher;

import bindings.EmptyStateBinding;

import bindings.ActivityCommentsBinding;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CacheListener;
import io.reactivex.rxjava3.core.Single;

import com.chat.chinadating.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import androidx.appcompat.app.ActionBar;

import items.NopeItem;
import feed.NopesAction;
import feed.PageAction;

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

import androidx.appcompat.app.AppCompatActivity;

/**
 * Nopes 列表页。
 *
 * <p>页面负责首屏展示、下拉刷新、滚动分页、Toast 提示与生命周期清理。数据读取、
 * 内存缓存和磁盘缓存交给 {@link NopesRepository}。
 */
public final class NopesActivity extends AppCompatActivity implements DefaultLifecycleObserver, ComponentCallbacks2 {

    // 适配器稳定 ID 计数器的初始值
    private static final long BASE_STABLE_ID = 0L;

    // 灰色高亮动画的开始颜色
    public static final int highlightColor = Color.parseColor("#107BC863");

    // 灰色高亮动画的结束颜色
    public static final int transparentColor = Color.parseColor("#00FFFFFF");

    // 视图缓存的基础大小，按设备内存倍增
    private static final int DEFAULT_CACHE_SIZE = 20;

    // 全局共享的 RequestOptions，用于Glide图片加载
    public static final RequestOptions defaultImageOptions = (RequestOptions) new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(1500)
            .lock()
            ;
    // 初始化一坨 view
    public ActivityCommentsBinding binding;

    // 用于管理RxJava的订阅，在Activity销毁时释放资源
    public final CompositeDisposable disposables = new CompositeDisposable();

    // 主线程 Handler，用于切回主线程显示 Toast
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 当前屏幕真实持有的对象
    // 动态数据列表
    public final ArrayList<NopeItem> items = new ArrayList<>();

    // >>> 记录哪些 userId 已经展示过，拒绝有重影 !!!
    public final HashSet<String> seenIds = new HashSet<>();

    // 页面生命标记
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    // 页面是否处于前台
    public volatile boolean resumed = false;

    // 是否允许显示 Toast
    public volatile boolean toastEnabled = true;

    // 列表加载状态标志，防止重复加载
    public final AtomicBoolean loading = new AtomicBoolean(false);

    // RecyclerView 复用池
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

    // 列表适配器
    public NopesAdapter adapter;

    // Glide图片加载管理器，用于在Activity生命周期内管理图片加载任务
    public com.bumptech.glide.RequestManager requestManager;

    // 用于跟踪是否需要强制刷新
    public boolean refreshRequested = true;
    public boolean hasMore = true;

    // 增加最小Toast显示间隔，避免频繁弹窗
    private static final long TOAST_MIN_INTERVAL_MS = 350L;

    // 记录上一次显示Toast的时间戳，用于控制Toast频率
    public volatile long lastToastTime = 0L;

    // 列表布局管理器
    public LinearLayoutManager layoutManager;

    // 空状态视图
    public ConstraintLayout emptyView;

    // 用于灰色高亮动画的动画器
    public ValueAnimator highlightAnimator;

    // 数据仓库
    public NopesRepository repository;

    // 列表项操作回调
    public final DelegatingCallback itemActionHandler = new DelegatingCallback(this, 18);

    /**
     * The order of steps matters: binding must exist before the toolbar, recycler and refresh
     * setup use it. The repository, layoutManager, adapter and highlightAnimator must all be
     * assigned before loadPage(false) runs at the end, because loadPage, addItems and
     * finishRefresh read them.
     */
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 手动绑定布局中的视图，缺少必需视图时抛出异常
        View rootView = getLayoutInflater().inflate(2131492901, null, false);
        // missingId and missingChildId always hold the ID currently being looked up, so the
        // NullPointerException thrown on failure names the exact absent view; the only
        // non-throwing exit is break bind once every view is found.
        int missingId = 2131296803;
        View emptyStateView = ViewBindings.findChildViewById(rootView, 2131296803);
        bind: {
            if (emptyStateView != null) {
                int missingChildId = 2131296716;
                if ((ImageView) ViewBindings.findChildViewById(emptyStateView, 2131296716) != null) {
                    missingChildId = 2131297358;
                    if ((TextView) ViewBindings.findChildViewById(emptyStateView, 2131297358) != null) {
                        missingChildId = 2131297359;
                        if ((TextView) ViewBindings.findChildViewById(emptyStateView, 2131297359) != null) {
                            EmptyStateBinding emptyState = new EmptyStateBinding((ConstraintLayout) emptyStateView);
                            missingId = 2131297120;
                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131297120);
                            if (recyclerView != null) {
                                missingId = 2131297231;
                                SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, 2131297231);
                                if (swipeRefresh != null) {
                                    missingId = 2131297527;
                                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, 2131297527);
                                    if (toolbar != null) {
                                        ConstraintLayout rootLayout = (ConstraintLayout) rootView;
                                        binding = new ActivityCommentsBinding(rootLayout, emptyState, recyclerView, swipeRefresh, toolbar, 9);
                                        setContentView(rootLayout);
                                        break bind;
                                    }
                                }
                            }
                            // Reached when the recycler, the swipe refresh layout or the toolbar
                            // is absent; missingId was set just before that lookup.
                            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
                        }
                    }
                }
                // Reached when one of the three children of the empty-state include is absent;
                // missingChildId names it.
                throw new NullPointerException("Missing required view with ID: ".concat(emptyStateView.getResources().getResourceName(missingChildId)));
            }
            // Reached only when the empty-state include itself is absent, with missingId still at
            // its initial value.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
        }

        // 1. 检查登录状态；未登录时直接关闭页面
        com.google.firebase.auth.FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
        // Returning here leaves repository, requestManager, adapter and the list setup unassigned,
        // which is why onResume, onTrimMemory and onDestroy null-check repository and
        // requestManager.
        if (authUser == null) { finish(); return; }
        // 构造Repository
        repository = new NopesRepository(
                this,
                FirebaseFirestore.getInstance(),
                authUser.getUid()
        );
        // 设置仓库的结果回调
        repository.registration = new ResultDispatcher(this, 3);

        // 2. 初始化Glide请求管理器
        requestManager = com.bumptech.glide.Glide.with(this);

        // 3. 注册页面生命周期观察者
        getLifecycle().addObserver(this);

        // 4. 设置状态栏颜色和沉浸式布局，确保状态栏图标与内容区域协调
        Window window = getWindow();
        // A white status bar is paired with setAppearanceLightStatusBars(true) below, so the
        // status bar icons are drawn dark and stay visible.
        int statusBarColor = ContextCompat.getColor(this, android.R.color.white);

        window.setStatusBarColor(statusBarColor);

        // 5. 获取WindowInsetsController以支持浅色/深色状态栏切换
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 decorHelper = new c0(window.getDecorView());
        */
        View decorHelper = window.getDecorView();
        // Every SDK branch builds the compat controller from the window and its decor view.
        WindowInsetsControllerCompat insetsController;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, decorHelper);
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.c = window;
            */
            insetsController = api30Controller;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            insetsController = new WindowInsetsControllerCompat(window, decorHelper);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            insetsController = new WindowInsetsControllerCompat(window, decorHelper);
        } else {
            insetsController = new WindowInsetsControllerCompat(window, decorHelper);
        }

        insetsController.setAppearanceLightStatusBars(true); // 设置为浅色状态栏
        // 6. 配置导航返回栏
        // 7. 设置Toolbar和返回按钮点击事件
        setSupportActionBar((MaterialToolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null if the theme provides none; the navigation click listener is
        // then still set on the toolbar directly.
        if (actionBar != null) { actionBar.setTitle(R.string.nopes_title); actionBar.setDisplayHomeAsUpEnabled(true); }
        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new ViewClickHandler(this, 28));

        // 8. 初始化 RecyclerView 及相关配置

        // 初始化 RecyclerView 布局管理器，设置预取项数为15
        layoutManager = new LinearLayoutManager(this, 1, false);
        // Lets the layout manager prefetch up to 15 rows when the list is nested or scrolled into
        // view.
        layoutManager.setInitialPrefetchItemCount(15);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        // 初始化adapter之前设置fixedSize（如果确定item大小不会改变）
        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);

        // 10. 设置ItemAnimator为null以禁用动画，提升性能
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);

        // 11. 配置RecyclerView复用池，提升滑动性能
        ((RecyclerView) binding.recyclerView).setRecycledViewPool(recycledViewPool);
        // Caps the shared pool at 20 recycled views for view type 0; other view types keep the
        // pool's default limit.
        recycledViewPool.setMaxRecycledViews(0, 20);

        // 12. 设置RecyclerView的缓存大小，根据设备内存动态调整
        int cacheSize = DEFAULT_CACHE_SIZE;
        // If the service is unavailable, cacheSize stays at DEFAULT_CACHE_SIZE (20).
        android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);

        if (am != null) {
            android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // totalMem is in bytes; dividing by 1048576 gives MiB. Example: 3072 MiB is above
            // 1024, so multiplier is 4 and cacheSize is min(80, 100) = 80; 512 MiB gives 2 and 40.
            long availableMem = memInfo.totalMem / 1048576L;
            int multiplier = availableMem <= 512 ? 2 : (availableMem <= 1024 ? 3 : 4);
            cacheSize = Math.min(DEFAULT_CACHE_SIZE * multiplier, 100);
        }

        // 设置缓存大小
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);

        // 14. 初始化下拉刷新监听器
        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new NopesAction(this, 1));

        // 增加刷新距离触发阈值，避免频繁触发
        ((SwipeRefreshLayout) binding.swipeRefresh).setDistanceToTriggerSync(200);

        // 15. 初始化空视图引用（include 布局的根视图）
        emptyView = ((EmptyStateBinding) binding.emptyState).root;
        // Starts hidden; updateEmptyState later shows either this view or the recycler depending
        // on whether items is empty.
        emptyView.setVisibility(View.GONE);

        // 16. 初始化高亮动画
        highlightAnimator = ValueAnimator.ofArgb(highlightColor, transparentColor);
        highlightAnimator.setDuration(500); // 设置动画持续时间为500ms
        // The listener receives each interpolated ARGB value while the animator runs for 500ms
        // from highlightColor to transparentColor.
        highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 15));

        // 17. 初始化adapter并设置到RecyclerView，传入用户点击回调处理
        adapter = new NopesAdapter(items, itemActionHandler);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        // 增加RecyclerView的滚动监听器，用于分页加载
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 12));

        // 18. 执行首屏加载
        loadPage(false);
    }

    /**
     * These DefaultLifecycleObserver callbacks are empty; the Activity's own onResume, onPause and
     * onDestroy overrides do the lifecycle work.
     */
    @Override public final void onStart(LifecycleOwner owner) {}
    @Override public final void onStop(LifecycleOwner owner) {}
    @Override public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    /**
     * refresh = true marks a user-initiated reload. It shows the spinner, sets refreshRequested
     * and is passed to the load task, the fallback and the PageAction handlers.
     */
    public final void loadPage(boolean refresh) {
        // 如果正在加载则直接返回，避免重复请求
        if (loading.getAndSet(true)) return;
        // 如果Activity已销毁或正在finish，则取消加载
        if (!isActive()) {
            // The flag must be released here, because no subscription is created and nothing else
            // would reset it; otherwise every later loadPage call would return early.
            loading.set(false);
            return;
        }

        // 如果是刷新操作，设置刷新状态
        if (refresh) {
            if (binding != null) { ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true); }
            // refreshRequested is only set here, in onTrimMemory and at its initial value; no
            // shown code reads it.
            refreshRequested = true;
        }

        // 还没有时间游标时，按已加载数量分页加载
        if (repository.currentUser.get() == null) {
            // With no timestamp cursor yet (no item with a timestamp has been added), paging falls
            // back to the offset-based loadMore; loading stays true until finishRefresh.
            loadMore();
            return;
        }

        // 按时间游标加载：在 IO 线程读取，出错时返回默认值，再切回主线程交给回调
        NopesRepository repo = repository;
        // The callable runs on an IO thread via Schedulers.io(), so the repository read does not
        // block the main thread.
        CachedNopesCallable loadTask = new CachedNopesCallable(repo, refresh);
        Single source = Single.fromCallable(loadTask).subscribeOn(Schedulers.io());
        // 当获取数据出错时返回默认值，避免UI层处理null
        NopesEmptyListFallback fallback = new NopesEmptyListFallback(repo, refresh);
        // Results must come back on the main thread, because the handlers touch items, the adapter
        // and views, which are not synchronized.
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        // 成功时处理返回的数据
        PageAction onSuccess = new PageAction(this, refresh, 0);
        // 失败时执行的回调
        PageAction onError = new PageAction(this, refresh, 1);
        // The disposable is added to disposables so that onDestroy's dispose() cancels an
        // in-flight load before views and the repository are released.
        Disposable observer = source.flatMap(fallback).observeOn(mainScheduler).subscribe(onSuccess, onError);
        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
        Objects.requireNonNull(observer, "observer is null");
        try {
            v5.i_2 mainThreadObserver = new v5.i_2(observer, mainScheduler);
            Objects.requireNonNull(mainThreadObserver, "observer is null");
            try {
                source.b(new v5.g_2(mainThreadObserver, fallback, 0));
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
        */
        disposables.add(observer);
    }

    // 添加用户数据Items到列表和界面
    public final void addItems(
        List<NopeItem> newItems,
        boolean prepend,
        boolean refresh
    ) {
        // 如果Activity已销毁或正在finish，则取消加载
        if (!isActive()) return;
        // 要添加的新数据为空，直接返回
        if (newItems.isEmpty()) return;

        // 过滤已存在的item并添加到集合中
        final List<NopeItem> uniqueItems = new ArrayList<>(newItems.size());
        // Duplicates within the same batch are dropped too: the second add of the same userId
        // returns false.
        final int size = newItems.size();
        for (int i = 0; i < size; i++) {
            NopeItem item = newItems.get(i);

            // 通过seenIds集合过滤已存在的item
            if (seenIds.add(item.userId)) {
                uniqueItems.add(item);
            }
        }

        // If every item was already seen, nothing is inserted and the cursor does not move.
        if (uniqueItems.isEmpty()) return;

        // 用第一条的时间更新最新时间游标（只向更新的时间推进）
        NopeItem firstItem = uniqueItems.get(0);
        if (firstItem.timestamp != null) {
            // Only the first unique item's timestamp is considered, and the cursor only moves
            // later in time. Example: with a cursor of 100, a timestamp of 120 sets it to 120,
            // while 90 leaves it at 100; a null cursor takes the new value.
            repository.currentUser.accumulateAndGet(
                    firstItem.timestamp,
                    (a, b) -> (a == null || b.compareTo(a) > 0) ? b : a
            );
        }

        // 直接在 items 中插入新数据
        final int insertionPoint = prepend ? 0 : items.size();
        // Prepend puts the batch at the top (insertionPoint 0); otherwise it goes at the end
        // (insertionPoint = old size).
        if (prepend) {
            items.addAll(0, uniqueItems);
        } else {
            items.addAll(uniqueItems);
        }

        // 只通知插入的区间（比全量刷新高效得多）
        if (adapter != null) {
            // Example: with 10 items and 5 unique appended, this notifies rows 10 to 14. items
            // must be changed before this call so the adapter's count already matches.
            adapter.notifyItemRangeInserted(insertionPoint, uniqueItems.size());
        }

        // 需要时滚动回顶部
        if (refresh && layoutManager != null && isActive()) {
            // isActive is checked again because this can run from an async result after the page
            // started finishing.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    // >>> 按已加载数量加载更多数据
    public final void loadMore() {
        NopesRepository repo = repository;
        int offset = items.size();
        NopesCallable pageLoader = new NopesCallable(repo, offset, 1);
        Single ioSource = Single.fromCallable(pageLoader).subscribeOn(Schedulers.io());
        NopesPageTask fallback = new NopesPageTask(repo, offset, 2);
        Single source = ioSource.flatMap(fallback);
        // 仓库未初始化时，延迟订阅并在仓库自己的调度器上执行
        if (!repo.initialized.get()) {
            CacheListener deferred = new CacheListener(source, 8);
            Single deferredSource = Single.defer(deferred);
            source = deferredSource.delaySubscription(repo.nopesStream);
        }
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        NopesAction onSuccess = new NopesAction(this, 2);
        // 失败时执行的回调
        NopesAction onError = new NopesAction(this, 3);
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

    // 结束刷新，更新一些其余的UI
    public final void finishRefresh() {
        // Runs even when the page is inactive; updateEmptyState does its own binding and isActive
        // check.
        updateEmptyState();

        if (binding != null && isActive()) {
            // Read before setRefreshing(false), since that call clears the state being tested.
            final boolean wasRefreshing = ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing();
            ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);

            // 之前处于刷新状态时，回到顶部并播放高亮动画
            if (wasRefreshing && binding != null && isActive() && highlightAnimator != null) {
                // Exceptions from scrolling or the animator are swallowed so a late call cannot
                // crash, and loading is still cleared below.
                try {
                    // 安全地回到顶部并启动动画
                    layoutManager.scrollToPositionWithOffset(0, 0);

                    // 确保动画没有被重复启动
                    if (highlightAnimator.isRunning()) {
                        // Cancelling first makes start() replay from highlightColor instead of
                        // continuing a running animation.
                        highlightAnimator.cancel();
                    }

                    highlightAnimator.start(); // 直接启动动画
                } catch (Exception ignored) { }
            }
        }

        // 标记加载完成
        loading.set(false);
    }

    // 限制频率地显示 Toast
    public final void showToast(Integer messageResId) {
        if (!resumed && !toastEnabled) return;
        if (!isActive() || !isActive()) return;

        // elapsedRealtime is monotonic, so changes to the wall clock cannot break the throttle.
        long now = SystemClock.elapsedRealtime();
        // Example: with the last toast at 1000ms, a call at 1200ms is dropped (200 < 350), and one
        // at 1400ms is shown and becomes the new lastToastTime.
        if (now - lastToastTime < TOAST_MIN_INTERVAL_MS) return;
        lastToastTime = now;

        String message = getString(messageResId);
        // 确保在主线程显示 Toast
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            // Posted toasts can still be dropped, because onPause and onDestroy remove all pending
            // mainHandler callbacks.
            mainHandler.post(new DispatchTask(7, this, message));
        }
    }

    // >>> 更新空状态 UI 的可见性(UI Content)
    public final void updateEmptyState() {
        if (binding == null || !isActive()) return;
        final boolean empty = items.isEmpty();
        // Exactly one of the empty view and the recycler is visible at a time.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.recyclerView).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    // 判断 Activity 是否处于可用状态
    public final boolean isActive() {
        // destroyed is set at the start of onDestroy, so async callbacks that check this stop
        // before views are released; isFinishing covers the span between finish() and onDestroy.
        return !destroyed.get() && !isFinishing();
    }

    // 内存紧张时清理列表数据，并裁剪仓库缓存
    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_COMPLETE is higher than TRIM_MEMORY_MODERATE, so this level also triggers
        // the cache trim below.
        if (level >= TRIM_MEMORY_COMPLETE) {
            final int count = items.size();
            items.clear();
            seenIds.clear();
            if (adapter != null) {
                // Stable IDs are reset together with items and seenIds, so the next loaded rows
                // start from BASE_STABLE_ID and can be shown again.
                adapter.stableIds.clear();
                adapter.nextStableId = BASE_STABLE_ID;
                // count is taken before clear(), so the adapter is told how many rows it lost;
                // with an empty list no notification is needed.
                if (count > 0) adapter.notifyItemRangeRemoved(0, count);
            }
            updateEmptyState();
            refreshRequested = true;
            toastEnabled = true;
        }

        if (repository != null && level >= TRIM_MEMORY_MODERATE) {
            NopesCacheManager cache = repository.cache;
            // The cache is marked paused before trimming; onResume clears the flag.
            cache.paused.set(true);
            cache.writeLock.lock();
            try {
                // 只保留前 30 条缓存记录，其余从索引中移除
                if (cache.nopeList.size() > 30) {
                    // The subList is a view of nopeList, so clearing it below removes the overflow
                    // from the backing list. Example: 45 entries drop entries 30 to 44 and size
                    // becomes 30.
                    List overflow = cache.nopeList.subList(30, cache.nopeList.size());
                    ConcurrentHashMap index = (ConcurrentHashMap) cache.indexMap.get();
                    for (CacheEntry entry : (List<CacheEntry>) overflow) {
                        if (entry != null) {
                            // The index map and the cache's seenIds are pruned as well, so a
                            // trimmed userId is neither found nor filtered on a later cache
                            // insert.
                            index.remove(entry.userId);
                            cache.seenIds.remove(entry.userId);
                        }
                    }
                    overflow.clear();
                    cache.size.set(cache.nopeList.size());
                }
            } finally {
                // The unlock is in finally, so an exception while trimming cannot leave the write
                // lock held.
                cache.writeLock.unlock();
            }
        }
    }

    @SuppressWarnings("deprecation") @Override public final void onResume() {
        super.onResume();
        // resumed feeds the Toast gate in showToast.
        resumed = true;

        // 确保缓存处于活动状态
        if (repository != null) {
            repository.cache.paused.set(false);
        }

        // >>> 标记当前Activity处于活动状态
        ActivityTracker.instance.setForeground(true);
        // requestManager is null if onCreate returned early for a signed-out user.
        if (requestManager != null) { requestManager.resumeRequests(); }
    }

    @SuppressWarnings("deprecation") @Override public final void onPause() {
        super.onPause();
        resumed = false;
        // The spinner is stopped here because the page leaves the foreground.
        if (binding != null && ((SwipeRefreshLayout) binding.swipeRefresh).isRefreshing()) ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);

        // 清理可能存在的Handler任务
        mainHandler.removeCallbacksAndMessages(null);

        // 标记当前Activity不再处于活动状态
        ActivityTracker.instance.setForeground(false);
        // Pausing Glide stops image loads for this page while it is in the background; onResume
        // resumes them.
        if (requestManager != null) { requestManager.pauseRequests(); }
    }

    @Override public final void onDestroy() {
        // Set first so any callback still delivered sees isActive() as false before views and the
        // repository are cleared below.
        destroyed.set(true);
        resumed = false;
        // Cleared because finishRefresh may never run once the subscriptions are disposed.
        loading.set(false);

        // 注销生命周期监听器
        getLifecycle().removeObserver(this);

        // 1. 释放所有 RxJava 订阅
        disposables.dispose();

        // 2. 清理所有 Handler 消息
        mainHandler.removeCallbacksAndMessages(null);

        // 取消动画
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        // 释放 adapter 和 UI 组件
        if (binding != null) {
            // 清理 RecyclerView
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            // Nulling binding makes finishRefresh, updateEmptyState and loadPage skip view work.
            binding = null;
        }

        recycledViewPool.clear();
        emptyView = null;
        layoutManager = null;

        // 7. 释放 Repository 和 Cache
        if (repository != null) {
            // Cursors are saved before the in-memory cursor maps are cleared, otherwise there
            // would be nothing to persist.
            repository.saveCursors();
            repository.pageCursors.clear();
            repository.pendingCursors.clear();

            NopesCacheManager cache = repository.cache;
            cache.pendingTasks.clear();
            // 取消尚未执行的定时写入
            Future scheduledFlush = (ScheduledFuture) cache.scheduledWrite.getAndSet(null);
            if (scheduledFlush != null) {
                // cancel(false) lets a write that has already started finish; flushPending then
                // writes what is left.
                scheduledFlush.cancel(false);
            }
            // Pending writes are flushed before the executor and disk cache are shut down below.
            cache.flushPending();
            cache.scheduler.shutdown();
            try {
                // Any exception here is ignored so the remaining teardown still runs.
                com.bumptech.glide.d_2.C(cache.userPrefs, cache.userCache.snapshot());
            } catch (Exception ignored) { }
            // 等待 IO 线程最多 2 秒后强制关闭
            ExecutorService ioExecutor = cache.executor;
            ioExecutor.shutdown();
            try {
                // The executor gets up to 2 seconds to finish queued work before running tasks are
                // interrupted with shutdownNow.
                if (!ioExecutor.awaitTermination(2L, TimeUnit.SECONDS)) {
                    ioExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                ioExecutor.shutdownNow();
                // The thread's interrupt flag is restored after the forced shutdown so callers can
                // still see it.
                Thread.currentThread().interrupt();
            }
            app.chat.DiskCache diskCache = cache.diskCache;
            if (diskCache != null) {
                try {
                    // The disk cache is closed only after the IO executor has stopped or been
                    // forced down, and close errors are ignored.
                    diskCache.close();
                } catch (Exception ignored) { }
            }
            cache.pendingWrites.clear();

            // The repository is dropped only after its cache is torn down, since the cache is
            // reached through it.
            repository = null;
        }

        // 释放adapter引用
        adapter = null;

        // 清理Glide请求管理器
        requestManager = null;

        // 最后执行父类方法
        super.onDestroy();
    }
}
