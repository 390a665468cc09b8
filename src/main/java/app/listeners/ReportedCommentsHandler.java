/*
 * Routes reported-comment list events back into ReportedCommentsActivity; the int kind fixed at
 * construction decides what each callback does. One class serves three roles: the swipe-to-refresh
 * listener, an RxJava Consumer for fetched lists, page results and errors, and an Action for
 * completion and cleanup. A page result (kind 5) can chain one more fetch. That fetch sends its
 * list to a kind 0 instance and its end to a kind 7 instance, so the loader's loading flag claimed
 * before the fetch is released however it ends. Kind 1, run as an Action, empties every loaded
 * report and the adapter's id state and shows the deleted count.
 */
package app.listeners;

import com.chat.chinadating.Reports.ReportPagingCache;
import com.chat.chinadating.Reports.ReportedCommentsActivity;
import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.ServerFetchFunction;
import com.chat.chinadating.Reports.ReportAdapter;

import paging.PageResult;

import java.util.List;
import java.util.Objects;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class ReportedCommentsHandler implements Consumer, Action, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Selects the branch in accept and run; any kind without its own case falls to the default
     * branch of that method.
     */
    public final int kind;
    public final ReportedCommentsActivity activity;

    public ReportedCommentsHandler(ReportedCommentsActivity reportedCommentsActivity, int i) {
        this.kind = i;
        this.activity = reportedCommentsActivity;
    }

    /**
     * Ignores kind, so any instance registered on the SwipeRefreshLayout reloads by calling
     * loadReports with true.
     */
    @Override // A0.j_2
    public void onRefresh() {
        int i = ReportedCommentsActivity.colorStart;
        this.activity.loadReports(true);
    }

    @Override
    public void accept(Object obj) {
        Object obj2 = this.activity;
        	switch (this.kind) {
		    // Kind 0 is the success consumer for the follow-up fetch started by kind 5; it appends
		    // the list with both flags true.
		    case 0:
                List list = (List) obj;
                int i = ReportedCommentsActivity.colorStart;
                ReportedCommentsActivity reportedCommentsActivity = (ReportedCommentsActivity) obj2;
                reportedCommentsActivity.addReports(list, true, true);
                break;
            // Kind 2 handles a failed delete; the refresh indicator is reset before the toast so
            // the screen does not stay in the refreshing state.
            case 2:
                Throwable th = (Throwable) obj;
                int i2 = ReportedCommentsActivity.colorStart;
                ReportedCommentsActivity reportedCommentsActivity2 = (ReportedCommentsActivity) obj2;
                reportedCommentsActivity2.resetRefreshing();
                reportedCommentsActivity2.showToast("Error deleting reports");
                break;
            // Kind 3 only reports the failure; no list or loading state changes.
            case 3:
                Throwable th2 = (Throwable) obj;
                int i3 = ReportedCommentsActivity.colorStart;
                ((ReportedCommentsActivity) obj2).showToast("Error removing comment from reports");
                break;
            case 5:
                ReportedCommentsActivity reportedCommentsActivity3 = (ReportedCommentsActivity) obj2;
                PageResult pageResult = (PageResult) obj;
                int i4 = ReportedCommentsActivity.colorStart;
                // When the activity is no longer active the page is dropped, and only the
                // activity's own loading flag is cleared in the else branch.
                if (reportedCommentsActivity3.isActive()) {
                    if (!pageResult.items.isEmpty()) {
                        reportedCommentsActivity3.addReports(pageResult.items, false, false);
                    }
                    // Records whether the server reported more pages; the default error branch
                    // sets this back to false.
                    reportedCommentsActivity3.refreshRequested = pageResult.hasMore;
                    // The follow-up fetch is started at most once per toastEnabled cycle: the flag
                    // is cleared here and kind 1's run sets it back to true.
                    if (reportedCommentsActivity3.toastEnabled && reportedCommentsActivity3.reportsLoader.latestCursor.get() != null) {
                        reportedCommentsActivity3.toastEnabled = false;
                        // The cursor is checked again, and compareAndSet(false, true) claims the
                        // loader's loading flag, so a page result arriving while a fetch is in
                        // flight starts nothing new; the kind 7 doFinally action releases the flag
                        // whether the fetch succeeds, fails or is disposed.
                        if (reportedCommentsActivity3.reportsLoader.latestCursor.get() != null && reportedCommentsActivity3.reportsLoader.loading.compareAndSet(false, true)) {
                        	boolean isInitial = false;
                            ReportPagingCache reportPagingCache = reportedCommentsActivity3.reportsLoader;
                            // Reads the cached list on the io scheduler, then flatMaps into the
                            // server fetch; both are built with the same loader, false and 0.
                            Single source = Single.fromCallable(new CachedListCallable(reportPagingCache, isInitial, 0)).subscribeOn(Schedulers.io());
                            ServerFetchFunction fetchFunction = new ServerFetchFunction(reportPagingCache, isInitial, 0);
                            // Results are delivered on the Android main thread because the kind 0
                            // consumer updates the activity's list and views.
                            Scheduler scheduler = AndroidSchedulers.mainThread();
                            ReportedCommentsHandler finallyAction = new ReportedCommentsHandler(reportedCommentsActivity3, 7);
                            ReportedCommentsHandler resultConsumer = new ReportedCommentsHandler(reportedCommentsActivity3, 0);
                            FactoryHolder errorConsumer = new FactoryHolder(2);
                            Single observer = source.flatMap(fetchFunction);
                            Objects.requireNonNull(observer, "observer is null");
                            // each subscription step wraps unexpected failures the same way
                            try {
                                Single finallyObserver = observer.observeOn(scheduler);
                                Objects.requireNonNull(finallyObserver, "observer is null");
                                try {
                                    Single schedulerObserver = finallyObserver.doFinally(finallyAction);
                                    Objects.requireNonNull(schedulerObserver, "observer is null");
                                    try {
                                        // Adding the Disposable to activity.disposables ties the
                                        // fetch to that container, so disposing the container
                                        // cancels it and still fires the doFinally action.
                                        reportedCommentsActivity3.disposables.add(schedulerObserver.subscribe(resultConsumer, errorConsumer));
                                    } catch (NullPointerException e) {
                                        throw e;
                                    } catch (Throwable e) {
                                        // throwIfFatal rethrows fatal JVM errors as they are; any
                                        // other failure becomes a NullPointerException that
                                        // carries it as the cause, while NullPointerExceptions
                                        // pass through unchanged.
                                        Exceptions.throwIfFatal(e);
                                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                                        npe.initCause(e);
                                        throw npe;
                                    }
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    Exceptions.throwIfFatal(e);
                                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                                    npe.initCause(e);
                                    throw npe;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                throw util.CacheUtils.wrapFailure(e, "subscribeActual failed", e);
                            }
                        }
                    }
                    // By this point any follow-up fetch has only been subscribed, not completed,
                    // so this ends the handling of the current page, not of the chained fetch.
                    reportedCommentsActivity3.onLoadFinished();
                    break;
                } else {
                    // Resets the activity's loading flag, which is separate from the loader's flag
                    // claimed above.
                    reportedCommentsActivity3.loading.set(false);
                    break;
                }
            // Every other kind treats the input as a Throwable, stops further paging by clearing
            // refreshRequested, and finishes the load.
            default:
                Throwable th3 = (Throwable) obj;
                ReportedCommentsActivity reportedCommentsActivity4 = (ReportedCommentsActivity) obj2;
                reportedCommentsActivity4.refreshRequested = false;
                reportedCommentsActivity4.onLoadFinished();
        }
    }

    @Override
    public void run() {
        Object obj = this.activity;
        	switch (this.kind) {
		    // Kind 1 completes a bulk delete; size is read before clearing so that
		    // notifyItemRangeRemoved covers every removed row, for example 12 reports remove
		    // positions 0 to 11 and the toast reads Deleted 12 reports.
		    case 1:
                ReportedCommentsActivity reportedCommentsActivity = (ReportedCommentsActivity) obj;
                int size = reportedCommentsActivity.reports.size();
                reportedCommentsActivity.reports.clear();
                reportedCommentsActivity.seenKeys.clear();
                ReportAdapter reportAdapter = reportedCommentsActivity.adapter;
                if (reportAdapter != null) {
                    // The adapter's id map is cleared and nextId restarts at 0 along with the
                    // list, so reports loaded later do not reuse entries from the deleted ones.
                    reportAdapter.idMap.clear();
                    ReportAdapter reportAdapter2 = reportedCommentsActivity.adapter;
                    reportAdapter2.nextId = 0L;
                    reportAdapter2.notifyItemRangeRemoved(0, size);
                }
                // Releases the loader flag and re-arms toastEnabled, so the next page result can
                // start a follow-up fetch again.
                reportedCommentsActivity.reportsLoader.loading.set(false);
                reportedCommentsActivity.toastEnabled = true;
                reportedCommentsActivity.updateEmptyState();
                reportedCommentsActivity.resetRefreshing();
                reportedCommentsActivity.showToast("Deleted " + size + " reports");
                break;
            // The default case, used as the doFinally action through kind 7, only releases the
            // loader's loading flag claimed in kind 5.
            default:
                ((ReportedCommentsActivity) obj).reportsLoader.loading.set(false);
        }
    }

}
