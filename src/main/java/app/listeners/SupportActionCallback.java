package app.listeners;

import com.chat.chinadating.Reports.CachedListCallable;
import com.chat.chinadating.Reports.ReportAdapter;
import com.chat.chinadating.Reports.ServerFetchFunction;
import com.chat.chinadating.Reports.SupportActivity;
import com.chat.chinadating.Reports.SupportCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SupportActionCallback implements functions.SnapshotConsumer, functions.Mapper, refresh.Callback {
    public final int step;
    public final SupportActivity activity;

    public SupportActionCallback(SupportActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }
    @Override
    public void onDone() {
        int flags = SupportActivity.HIGHLIGHT_COLOR;
        this.activity.reload(true);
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
                if (!act.isActive()) {
                    act.refreshing.set(false);
                } else {
                    if (!result.items.isEmpty()) {
                        act.addItems(result.items, false, false);
                    }
                    act.firstLoad = result.hasMore;
                    if (act.canShowToast && (app.listeners.PageCursor) act.repository.pendingRequest.get() != null) {
                        act.canShowToast = false;
                        if ((app.listeners.PageCursor) act.repository.pendingRequest.get() != null
                                && act.repository.busy.compareAndSet(false, true)) {
                            SupportCache cache = act.repository;
                            CachedListCallable loadTask = new CachedListCallable(cache, false, 3);
                            // Load the next page in the background, then map it and deliver it on the main thread
                            sources.BlockSource loadChats = new operators.ChatSourceOp(loadTask, 1).runOn(background.IoScheduler.io);
                            ServerFetchFunction fetchFunction = new ServerFetchFunction(cache, false, 3);
                            sources.TaskScheduler threadScheduler = mainthread.IoSchedulers.main();
                            SupportActionCallback doneCallback = new SupportActionCallback(act, 2);
                            SupportActionCallback successCallback = new SupportActionCallback(act, 3);
                            ErrorHandler errorHandler = new ErrorHandler(10);
                            observers.CallbackObserver innerObserver = new observers.CallbackObserver(1, successCallback, errorHandler);
                            Objects.requireNonNull(innerObserver, "observer is null");
                            try {
                                operators.ChatSubscribeSource safeObserver = new operators.ChatSubscribeSource(innerObserver, doneCallback);
                                Objects.requireNonNull(safeObserver, "observer is null");
                                try {
                                    operators.MainThreadObserver mainObserver = new operators.MainThreadObserver(safeObserver, threadScheduler);
                                    Objects.requireNonNull(mainObserver, "observer is null");
                                    try {
                                        loadChats.subscribe(new operators.MappingObserver(mainObserver, fetchFunction, 0));
                                    } catch (NullPointerException e_2) {
                                        throw e_2;
                                    } catch (Throwable e_82) {
                                        com.bumptech.glide.c_2.z(e_82);
                                        NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                                        wrapped.initCause(e_82);
                                        throw wrapped;
                                    }
                                } catch (NullPointerException e_29) {
                                    throw e_29;
                                } catch (Throwable funcError) {
                                    com.bumptech.glide.c_2.z(funcError);
                                    NullPointerException wrapped = new NullPointerException("subscribeActual failed");
                                    wrapped.initCause(funcError);
                                    throw wrapped;
                                }
                            } catch (NullPointerException e_29) {
                                throw e_29;
                            } catch (Throwable funcError) {
                                throw util.CacheUtils.wrapFailure(funcError, "subscribeActual failed", funcError);
                            }
                            act.disposables.add(innerObserver);
                        }
                    }
                    act.finishRefresh();
                }
                break;
            }
            default: {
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
                activity.repository.busy.set(false);
                return;
            }
            default: {
                ArrayList items = activity.items;
                int count = items.size();
                items.clear();
                activity.seenIds.clear();
                ReportAdapter adapter = activity.adapter;
                if (adapter != null) {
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
