/*
 * Acts as the RxJava Consumer, the Action and the swipe-refresh listener for the reported-posts
 * screen, with kind picking the behaviour. As a Consumer, kinds 0, 1 and 5 report errors, kind 3
 * adds cached entries, kind 7 takes a server PageResult and may start one follow-up load, and
 * other kinds end the refresh. As an Action, kind 2 releases the loader's isRefreshing lock, kind
 * 4 confirms a single delete, and other kinds clear every loaded post. onRefresh ignores kind and
 * always reloads with refresh true.
 */
package app.listeners;

import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.ReportedPostsLoader;
import com.chat.chinadating.Reports.ReportedPostsActivity;
import com.chat.chinadating.Reports.ReportedPostsAdapter;
import com.chat.chinadating.Reports.ServerFetchFunction;

import paging.PageResult;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import util.CacheUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ReportedPostsTaskCallback implements Consumer, Action, OnRefreshListener {

    public final ReportedPostsActivity activity;
    public final int kind;

    public ReportedPostsTaskCallback(ReportedPostsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.loadPosts(true);
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ReportedPostsActivity failedActivity = this.activity;

                // The loading state is reset before the toast so the screen can accept another
                // delete.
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

                // When the activity is no longer alive, only its refreshing flag is cleared; the
                // page is dropped and finishRefresh is not called.
                if (!activity.isAlive()) {
                    activity.refreshing.set(false);
                } else {
                    // An empty page adds nothing, but its hasMore value is still recorded.
                    if (!result.items.isEmpty()) {
                        activity.addPosts(result.items, false, false);
                    }
                    activity.resetScrollOnLoad = result.hasMore;
                    // The follow-up load starts at most once while toastAllowed is true, and only
                    // when the loader holds a pending cursor; the flag is turned off before
                    // starting.
                    if (activity.toastAllowed && activity.loader.pendingCursor.get() != null) {
                        activity.toastAllowed = false;
                        // compareAndSet works as a lock so only one follow-up load runs at a time;
                        // the doFinally stage (kind 2) releases it.
                        if (activity.loader.pendingCursor.get() != null && activity.loader.isRefreshing.compareAndSet(false, true)) {
                            ReportedPostsLoader cache = activity.loader;
                            CachedListCallable getCachedList = new CachedListCallable(cache, false, 1);
                            // The cached list is read on the io scheduler, flatMapped into the
                            // server fetch, observed on the main thread, and released by kind 2 in
                            // doFinally; success goes to kind 3 and errors go to FactoryHolder(3).
                            Single source = Single.fromCallable(getCachedList).subscribeOn(Schedulers.io());
                            ServerFetchFunction serverFetch = new ServerFetchFunction(cache, false, 1);
                            Scheduler scheduler = AndroidSchedulers.mainThread();
                            ReportedPostsTaskCallback onFinally = new ReportedPostsTaskCallback(activity, 2);
                            ReportedPostsTaskCallback onLoaded = new ReportedPostsTaskCallback(activity, 3);
                            FactoryHolder onError = new FactoryHolder(3);
                            Single observer = source.flatMap(serverFetch);
                            Objects.requireNonNull(observer, "observer is null");
                            // Subscribes through the finally, main-thread and server-fetch stages in turn
                            try {
                                Single finallyObserver = observer.observeOn(scheduler);
                                Objects.requireNonNull(finallyObserver, "observer is null");
                                try {
                                    Single mainThreadObserver = finallyObserver.doFinally(onFinally);
                                    Objects.requireNonNull(mainThreadObserver, "observer is null");
                                    try {
                                        activity.disposables.add(mainThreadObserver.subscribe(onLoaded, onError));
                                    } catch (NullPointerException e) {
                                        throw e;
                                    } catch (Throwable e2) {
                                        // throwIfFatal rethrows fatal VM errors; anything else is
                                        // wrapped in a NullPointerException that keeps it as the
                                        // cause.
                                        Exceptions.throwIfFatal(e2);
                                        NullPointerException npe2 = new NullPointerException("subscribeActual failed");
                                        npe2.initCause(e2);
                                        throw npe2;
                                    }
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e2) {
                                    Exceptions.throwIfFatal(e2);
                                    NullPointerException npe2 = new NullPointerException("subscribeActual failed");
                                    npe2.initCause(e2);
                                    throw npe2;
                                }
                            } catch (NullPointerException npe) {
                                throw npe;
                            } catch (Throwable th) {
                                throw CacheUtils.wrapFailure(th, "subscribeActual failed", th);
                            }
                        }
                    }

                    // The refresh finishes whether or not a follow-up load started.
                    activity.finishRefresh();
                }
                return;
            default:
                // The fallback consumer kind clears resetScrollOnLoad and ends the refresh.
                ReportedPostsActivity activity2 = this.activity;
                activity2.resetScrollOnLoad = false;
                activity2.finishRefresh();
        }
    }

    @Override
    public final void run() {
        ArrayList items;
        ReportedPostsActivity activity = this.activity;
        switch (this.kind) {
            case 2:
                // Reached through doFinally, so the lock is released after success, after error or
                // on dispose.
                activity.loader.isRefreshing.set(false);
                return;
            case 4:
                activity.showToast("Post deleted");
                return;
            default:
                items = activity.posts;
                // The count is taken before clearing, because both the removal notice and the
                // toast need it; with 12 posts, notifyItemRangeRemoved(0, 12) is called and the
                // toast reads "Deleted 12 posts".
                int count = items.size();
                items.clear();
                activity.seenPostIds.clear();
                ReportedPostsAdapter adapter = activity.adapter;
                // With no adapter, the lists are still cleared but no change is sent to the view.
                if (adapter != null) {
                    // The stable-id map and counter are reset so entries loaded later are numbered
                    // again from 0.
                    adapter.stableIds.clear();
                    activity.adapter.nextStableId = 0L;

                    activity.adapter.notifyItemRangeRemoved(0, count);
                }

                activity.updateEmptyView();

                activity.resetLoadingState();

                activity.showToast("Deleted " + count + " posts");
        }
    }
}
