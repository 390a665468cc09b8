package app.listeners;

import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.PostReportCache;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedPostsAdapter;
import com.chat.chinadating.Reports.ServerFetchFunction;

import paging.PageResult;
import app.refresh.RefreshListener;
import util.CacheUtils;
import async.android.UiSchedulers;
import async.core.BlockSource;
import async.core.TaskScheduler;
import async.functions.CompletionAction;
import async.functions.ValueConsumer;
import async.observers.CallbackObserver;
import async.schedulers.IoScheduler;
import async.single.DoFinallyObserver;
import async.single.FlatMapSingleObserver;
import async.single.FromCallableSource;
import async.single.ObserveOnSingleObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ReportedPostsTaskCallback implements ValueConsumer, CompletionAction, RefreshListener {

    public final ReportedPostsActivity activity;
    public final int kind;

    public ReportedPostsTaskCallback(ReportedPostsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.reloadPosts(true);
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ReportedPostsActivity failedActivity = this.activity;

                failedActivity.resetLoadingState();

                failedActivity.showToast("Error deleting posts");

                return;
            case 1:
                this.activity.showToast("Error removing post from reports");

                return;
            case 3:
                List<ReportedPostEntry> cachedPosts = (List) obj;

                this.activity.addPosts(cachedPosts, true, true);

                return;
            case 5:
                this.activity.showToast("Error deleting post");

                return;
            case 7:
                ReportedPostsActivity activity = this.activity;

                PageResult result = (PageResult) obj;

                if (!activity.isAlive()) {
                    activity.refreshing.set(false);
                } else {
                    if (!result.items.isEmpty()) {
                        activity.addPosts(result.items, false, false);
                    }
                    activity.hasMore = result.hasMore;
                    if (activity.toastAllowed && activity.loader.pendingCursor.get() != null) {
                        activity.toastAllowed = false;
                        if (activity.loader.pendingCursor.get() != null && activity.loader.isRefreshing.compareAndSet(false, true)) {
                            PostReportCache cache = activity.loader;
                            CachedListCallable getCachedList = new CachedListCallable(cache, false, 1);
                            BlockSource source = new FromCallableSource(getCachedList, 1).subscribeOn(IoScheduler.INSTANCE);
                            ServerFetchFunction serverFetch = new ServerFetchFunction(cache, false, 1);
                            TaskScheduler scheduler = UiSchedulers.mainThread();
                            ReportedPostsTaskCallback onFinally = new ReportedPostsTaskCallback(activity, 2);
                            ReportedPostsTaskCallback onLoaded = new ReportedPostsTaskCallback(activity, 3);
                            FactoryHolder onError = new FactoryHolder(3);
                            CallbackObserver observer = new CallbackObserver(1, onLoaded, onError);
                            Objects.requireNonNull(observer, "observer is null");
                            // Subscribes through the finally, main-thread and server-fetch stages in turn
                            try {
                                DoFinallyObserver finallyObserver = new DoFinallyObserver(observer, onFinally);
                                Objects.requireNonNull(finallyObserver, "observer is null");
                                try {
                                    ObserveOnSingleObserver mainThreadObserver = new ObserveOnSingleObserver(finallyObserver, scheduler);
                                    Objects.requireNonNull(mainThreadObserver, "observer is null");
                                    try {
                                        source.subscribeActual(new FlatMapSingleObserver(mainThreadObserver, serverFetch, 0));
                                    } catch (NullPointerException e) {
                                        throw e;
                                    } catch (Throwable e2) {
                                        com.bumptech.glide.c_2.z(e2);
                                        NullPointerException npe2 = new NullPointerException("subscribeActual failed");
                                        npe2.initCause(e2);
                                        throw npe2;
                                    }
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e2) {
                                    com.bumptech.glide.c_2.z(e2);
                                    NullPointerException npe2 = new NullPointerException("subscribeActual failed");
                                    npe2.initCause(e2);
                                    throw npe2;
                                }
                            } catch (NullPointerException npe) {
                                throw npe;
                            } catch (Throwable th) {
                                throw CacheUtils.wrapFailure(th, "subscribeActual failed", th);
                            }
                            activity.disposables.add(observer);
                        }
                    }

                    activity.finishRefresh();
                }
                return;
            default:
                ReportedPostsActivity activity2 = this.activity;
                activity2.hasMore = false;
                activity2.finishRefresh();
        }
    }

    @Override
    public final void run() {
        ArrayList items;
        ReportedPostsActivity activity = this.activity;
        switch (this.kind) {
            case 2:
                activity.loader.isRefreshing.set(false);
                return;
            case 4:
                activity.showToast("Post deleted");
                return;
            default:
                items = activity.posts;
                int count = items.size();
                items.clear();
                activity.seenPostIds.clear();
                ReportedPostsAdapter adapter = activity.adapter;
                if (adapter != null) {
                    adapter.stableIds.clear();
                    activity.adapter.nextStableId = 0L;

                    activity.adapter.notifyRangeRemoved(0, count);
                }

                activity.updateEmptyView();

                activity.resetLoadingState();

                activity.showToast("Deleted " + count + " posts");
        }
    }
}
