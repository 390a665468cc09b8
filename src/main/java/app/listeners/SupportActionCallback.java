/*
 * One callback class for the support requests screen, playing three roles chosen by step:
 * swipe-to-refresh listener, RxJava Consumer and RxJava Action. As a Consumer it reports delete
 * errors, appends fetched items, and handles a page result that may start loading the next page.
 * As an Action it either releases the repository's busy flag or clears the whole list after a
 * delete-all. Next-page loading is guarded by repository.busy, which compareAndSet claims and the
 * step 2 Action releases.
 */
package app.listeners;

import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.ReportAdapter;
import com.chat.chinadating.Reports.ServerFetchFunction;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Reports.SupportCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.Exceptions;

public final class SupportActionCallback implements io.reactivex.rxjava3.functions.Consumer, io.reactivex.rxjava3.functions.Action, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * accept handles steps 0, 1, 3 and 5, plus a default; run handles step 2, plus a default;
     * onRefresh ignores step entirely.
     */
    public final int step;
    public final SupportActivity activity;

    public SupportActionCallback(SupportActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }
    @Override
    public void onRefresh() {
        int flags = SupportActivity.HIGHLIGHT_COLOR;
        this.activity.loadData(true);
    }
    @Override
    public void accept(Object param) {
        switch (this.step) {
            case 0: {
                Throwable error = (Throwable) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                SupportActivity act = this.activity;
                act.finishLoading();
                act.showToast("Error deleting support requests");
                break;
            }
            case 1: {
                Throwable error = (Throwable) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                this.activity.showToast("Error removing support request");
                break;
            }
            case 3: {
                List result = (List) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                this.activity.addItems(result, true, true);
                break;
            }
            case 5: {
                SupportActivity act = this.activity;
                paging.PageResult result = (paging.PageResult) param;
                int flags = SupportActivity.HIGHLIGHT_COLOR;
                // If the screen is no longer active, the page is dropped and only refreshing is
                // cleared; finishRefresh is not called on this path.
                if (!act.isActive()) {
                    act.refreshing.set(false);
                } else {
                    if (!result.items.isEmpty()) {
                        act.addItems(result.items, false, false);
                    }
                    act.firstLoad = result.hasMore;
                    // canShowToast is cleared before the busy check, so a later result starts no
                    // load even if this one was skipped because busy was already taken.
                    if (act.canShowToast && (app.listeners.PageCursor) act.repository.pendingRequest.get() != null) {
                        act.canShowToast = false;
                        if ((app.listeners.PageCursor) act.repository.pendingRequest.get() != null
                                && act.repository.busy.compareAndSet(false, true)) {
                            SupportCache cache = act.repository;
                            CachedListCallable loadTask = new CachedListCallable(cache, false, 3);
                            // Load the next page in the background, then map it and deliver it on the main thread
                            Single loadChats = Single.fromCallable(loadTask).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io());
                            ServerFetchFunction fetchFunction = new ServerFetchFunction(cache, false, 3);
                            Scheduler threadScheduler = AndroidSchedulers.mainThread();
                            SupportActionCallback doneCallback = new SupportActionCallback(act, 2);
                            SupportActionCallback successCallback = new SupportActionCallback(act, 3);
                            // Errors go to FactoryHolder kind 10, while doneCallback runs through
                            // doFinally on success, error or dispose, so busy is released in each
                            // case.
                            FactoryHolder errorHandler = new FactoryHolder(10);
                            // fetchFunction turns the list loaded on the io thread into a second
                            // Single, and observeOn moves its result to the main thread before
                            // step 3 touches the activity.
                            Single innerObserver = loadChats.flatMap(fetchFunction);
                            Objects.requireNonNull(innerObserver, "observer is null");
                            try {
                                Single safeObserver = innerObserver.observeOn(threadScheduler);
                                Objects.requireNonNull(safeObserver, "observer is null");
                                try {
                                    Single mainObserver = safeObserver.doFinally(doneCallback);
                                    Objects.requireNonNull(mainObserver, "observer is null");
                                    try {
                                        act.disposables.add(mainObserver.subscribe(successCallback, errorHandler));
                                    } catch (NullPointerException e_2) {
                                        throw e_2;
                                    } catch (Throwable e_82) {
                                        Exceptions.throwIfFatal(e_82);
                                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                                        wrapped.initCause(e_82);
                                        throw wrapped;
                                    }
                                } catch (NullPointerException e_29) {
                                    throw e_29;
                                } catch (Throwable funcError) {
                                    Exceptions.throwIfFatal(funcError);
                                    NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                                    wrapped.initCause(funcError);
                                    throw wrapped;
                                }
                            } catch (NullPointerException e_29) {
                                throw e_29;
                            } catch (Throwable funcError) {
                                throw util.CacheUtils.wrapFailure(funcError, "subscribeActual failed", funcError);
                            }
                        }
                    }
                    // Runs for every page handled while the screen is active, whether or not a
                    // next-page load was started.
                    act.finishRefresh();
                }
                break;
            }
            default: {
                // Every step without its own case treats param as the load error, clears firstLoad
                // and then ends the refresh.
                Throwable error = (Throwable) param;
                SupportActivity act = this.activity;
                act.firstLoad = false;
                act.finishRefresh();
                break;
            }
        }
    }
    @Override
    public void run() {
        SupportActivity activity = this.activity;
        switch (this.step) {
            case 2: {
                // Runs in doFinally of the next-page chain and reopens the gate for the next
                // compareAndSet.
                activity.repository.busy.set(false);
                return;
            }
            default: {
                ArrayList items = activity.items;
                // The size is read before clearing so the removal notice and the toast both report
                // it; 7 items give notifyItemRangeRemoved(0, 7) and "Deleted 7 support requests",
                // while 0 items skip the notice and still show the toast.
                int count = items.size();
                items.clear();
                activity.seenIds.clear();
                ReportAdapter adapter = activity.adapter;
                if (adapter != null) {
                    // The id map and nextId are reset along with the list, so adapter state
                    // matches the now empty items.
                    adapter.idMap.clear();
                    adapter.nextId = 0L;
                    if (count > 0) adapter.notifyItemRangeRemoved(0, count);
                }
                activity.updateEmptyView();
                activity.finishLoading();
                activity.showToast("Deleted " + count + " support requests");
                return;
            }
        }
    }
}
