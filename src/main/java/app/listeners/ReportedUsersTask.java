/*
 * Serves the reported-users screen as a swipe-to-refresh listener and as Rx consumer and action
 * callbacks, with a kind code choosing the behaviour. Consumer kinds report delete errors, end a
 * refresh, append a list, or process a loaded page. Processing a page can start one further load
 * from the activity's ReportCache loader: an Rx Single that runs on the io scheduler, flat-maps
 * through ServerFetchFunction and delivers on the main thread. The action kinds either release the
 * loader's busy flag after that load or empty the whole list after a delete-all.
 */
package app.listeners;

import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.ReportAdapter;
import com.chat.chinadating.Reports.ReportedUsersActivity;
import com.chat.chinadating.Reports.ReportCache;
import com.chat.chinadating.Reports.ServerFetchFunction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import paging.PageResult;
import util.CacheUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ReportedUsersTask implements Consumer, Action, OnRefreshListener {
    public final int kind;
    public final ReportedUsersActivity activity;

    public ReportedUsersTask(ReportedUsersActivity reportedUsersActivity, int i) {
        this.kind = i;
        this.activity = reportedUsersActivity;
    }

    @Override
    public void onRefresh() {
        int HIGHLIGHT_START_COLOR = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
        // A pull to refresh asks the activity for a load with the refreshing flag true.
        this.activity.loadItems(true);
    }

    @Override
    public void accept(Object o) {
        ReportedUsersActivity reportedUsersActivity;
        // Kinds: 0 is a delete error, 2 a list to append, 3 a removal error and 5 a page result;
        // 1, 4 and any other value clear pendingScrollToTop and end the refresh.
        switch (this.kind) {
            case 0:
                Throwable th = (Throwable) o;
                int HIGHLIGHT_START_COLOR = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                ReportedUsersActivity activity = this.activity;
                activity.endLoadingState();
                activity.showThrottledToast("Error deleting reports");
                break;
            case 1:
            case 4:
            default:
                reportedUsersActivity = this.activity;
                reportedUsersActivity.pendingScrollToTop = false;
                reportedUsersActivity.finishRefresh();
                break;
            case 2:
                List list = (List) o;
                int i = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                ReportedUsersActivity activity2 = this.activity;
                // Kind 2 is the success consumer of the follow-up load started under kind 5, so
                // that list arrives here and is appended with both flags true.
                activity2.appendItems(list, true, true);
                break;
            case 3:
                Throwable th2 = (Throwable) o;
                int HIGHLIGHT_START_COLOR2 = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                ReportedUsersActivity activity3 = this.activity;
                activity3.showThrottledToast("Error removing user from reports");
                break;
            case 5:
                ReportedUsersActivity activity4 = this.activity;
                PageResult pageResult = (PageResult) o;
                int i2 = ReportedUsersActivity.HIGHLIGHT_START_COLOR;
                // When the activity is no longer alive the page is dropped and only the loading
                // flag is cleared; finishRefresh is not reached on this path.
                if (!activity4.isAlive()) {
                    activity4.loading.set(false);
                    return;
                }
                // An empty page skips appending but still sets pendingScrollToTop from hasMore.
                if (!pageResult.items.isEmpty()) {
                    activity4.appendItems(pageResult.items, false, false);
                }
                activity4.pendingScrollToTop = pageResult.hasMore;
                // The extra load needs toastsAllowed and a pending request, and toastsAllowed is
                // cleared before starting, so one grant allows at most one such load.
                if (activity4.toastsAllowed && activity4.loader.pendingRequest.get() != null) {
                    activity4.toastsAllowed = false;
                    // The pending request is checked again, and compareAndSet only starts the load
                    // when it flips loader.busy from false to true, so two of these loads cannot
                    // run at once.
                    if (activity4.loader.pendingRequest.get() != null && activity4.loader.busy.compareAndSet(false, true)) {
                        ReportCache loader = activity4.loader;
                        loader.getClass();
                        // The callable and the mapper are both built against the same loader with
                        // false and kind 2; the callable runs on the io scheduler, and its result
                        // is flat-mapped into the page Single.
                        CachedListCallable cachedListCallable = new CachedListCallable(loader, false, 2);
                        Single source = Single.fromCallable(cachedListCallable).subscribeOn(Schedulers.io());
                        ServerFetchFunction pageMapper = new ServerFetchFunction(loader, false, 2);
                        Scheduler mainScheduler = AndroidSchedulers.mainThread();
                        // Kind 1 runs in doFinally to release loader.busy on success, error or
                        // disposal; kind 2 is the success consumer, and FactoryHolder(7) is the
                        // error consumer.
                        ReportedUsersTask reportedUsersTask = new ReportedUsersTask(activity4, 1);
                        ReportedUsersTask reportedUsersTask2 = new ReportedUsersTask(activity4, 2);
                        FactoryHolder factoryHolder = new FactoryHolder(7);
                        Single observerSubscribeActual = source.flatMap(pageMapper);
                        Objects.requireNonNull(observerSubscribeActual, "observer is null");
                        // Subscribe chain: map the loaded page, deliver on the main thread, clear the busy flag when done.
                        try {
                            Single wrapped = observerSubscribeActual.observeOn(mainScheduler);
                            Objects.requireNonNull(wrapped, "observer is null");
                            try {
                                Single mainObserver = wrapped.doFinally(reportedUsersTask);
                                Objects.requireNonNull(mainObserver, "observer is null");
                                try {
                                    // The Disposable returned by subscribe is kept in the
                                    // activity's disposables.
                                    activity4.disposables.add(mainObserver.subscribe(reportedUsersTask2, factoryHolder));
                                } catch (NullPointerException e2) {
                                    // A NullPointerException passes through unchanged; any other
                                    // non-fatal throwable is wrapped in a NullPointerException
                                    // with the original as its cause.
                                    throw e2;
                                } catch (Throwable throwable) {
                                    Exceptions.throwIfFatal(throwable);
                                    NullPointerException e4 = new NullPointerException("subscribeActual failed");
                                    e4.initCause(throwable);
                                    throw e4;
                                }
                            } catch (NullPointerException e2) {
                                throw e2;
                            } catch (Throwable throwable) {
                                Exceptions.throwIfFatal(throwable);
                                NullPointerException e4 = new NullPointerException("subscribeActual failed");
                                e4.initCause(throwable);
                                throw e4;
                            }
                        } catch (NullPointerException e2) {
                            throw e2;
                        } catch (Throwable throwable) {
                            // The outermost level hands the same wrapping to
                            // CacheUtils.wrapFailure.
                            throw CacheUtils.wrapFailure(throwable, "subscribeActual failed", throwable);
                        }
                    }
                }
                // The refresh ends whether or not a further load was started.
                activity4.finishRefresh();
                return;
        }
    }

    @Override
    public void run() {
        // Kind 1 is the doFinally action that releases the loader; any other kind runs after all
        // reports have been deleted.
        switch (this.kind) {
            case 1:
                this.activity.loader.busy.set(false);
                break;
            default:
                ReportedUsersActivity reportedUsersActivity = this.activity;
                ArrayList arrayList = reportedUsersActivity.items;
                // The size is read before clearing, so the adapter and the toast both get the old
                // count; for example, 12 rows give notifyItemRangeRemoved(0, 12) and "Deleted 12
                // reports".
                int size = arrayList.size();
                arrayList.clear();
                reportedUsersActivity.seenIds.clear();
                ReportAdapter adapter = reportedUsersActivity.adapter;
                // When an adapter exists, its id map is cleared and its id counter restarts at 0.
                if (adapter != null) {
                    adapter.idMap.clear();
                    ReportAdapter adapter2 = reportedUsersActivity.adapter;
                    adapter2.nextId = 0L;
                    adapter2.notifyItemRangeRemoved(0, size);
                }
                // The empty state and the loading state are updated even when there is no adapter.
                reportedUsersActivity.updateEmptyState();
                reportedUsersActivity.endLoadingState();
                reportedUsersActivity.showThrottledToast("Deleted " + size + " reports");
                break;
        }
    }
}
