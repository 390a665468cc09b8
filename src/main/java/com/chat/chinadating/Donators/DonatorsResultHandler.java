package com.chat.chinadating.Donators;

import java.util.Objects;

import io.reactivex.rxjava3.schedulers.Schedulers;
import donation.DonatorsLoadCallback;
/* Library code (imports used only by the library code below): out of the build, see README.
import operators.ObserverWrapper;
import operators.SchedulerObserver;
*/
/* Library code (imports used only by the library code below): out of the build, see README.
import operators.SubscribeTask;
*/
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.Disposable;
import util.CacheUtils;
import util.ResultCollector;
import paging.PageResult;

/**
 * accept handles a PageResult on the main thread. run is used as a doFinally action to reopen the
 * repository cache's loading gate.
 */
public final class DonatorsResultHandler implements Consumer,
        Action {
    public final DonatorsActivity activity;

    public DonatorsResultHandler(DonatorsActivity a) {
        activity = a;
    }

    @Override
    public void accept(Object o) {
        DonatorsActivity activity = this.activity;
        PageResult result = (PageResult) o;
        // When the UI can't be updated, the page is dropped and only the activity's loading flag
        // is cleared.
        if (!activity.canUpdateUi()) {
            activity.loading.set(false);
        } else {
            if (!result.items.isEmpty()) {
                activity.addDonators(result.items, false, false);
            }
            activity.hasMore = result.hasMore;
            if (activity.needsRefresh) {
                long cachedTop = activity.lastTimestamp;
                if (cachedTop > 0L) {
                    // needsRefresh is cleared before the compare-and-set. If a load is already
                    // running, this refresh is not retried later.
                    activity.needsRefresh = false;
                    if (cachedTop != 0L
                            && activity.repository.cache.loading.compareAndSet(false, true)) {
                        CompositeDisposable disposables = activity.disposables;
                        DonatorsRepository repository = activity.repository;
                        long topDonate = repository.cache.topDonate;
                        // The fetch starts from the cache's topDonate, not from the activity's
                        // lastTimestamp.
                        CacheSinceCallable fetchTask = new CacheSinceCallable(repository, topDonate);
                        Single source = Single.fromCallable(fetchTask).subscribeOn(Schedulers.io());
                        DonatorsMapper mapper = new DonatorsMapper(repository, 1);
                        Scheduler resultScheduler = AndroidSchedulers.mainThread();
                        // A fresh handler serves as the doFinally action. Its run clears
                        // cache.loading after success, error or disposal.
                        DonatorsResultHandler finishAction = new DonatorsResultHandler(activity);
                        DonatorsLoadCallback callback = new DonatorsLoadCallback(activity, 2);
                        ResultCollector errorHandler = new ResultCollector(6);
                        // Added to the activity's disposables so the fetch can be disposed along
                        // with them.
                        Disposable observer = source.flatMap(mapper).observeOn(resultScheduler).doFinally(finishAction).subscribe(callback, errorHandler);
                        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                        Objects.requireNonNull(observer, "observer is null");
                        // 逐层订阅, 非空指针异常统一包装为 "subscribeActual failed"
                        try {
                            ObserverWrapper finishObserver = new ObserverWrapper(observer, finishAction);
                            Objects.requireNonNull(finishObserver, "observer is null");
                            try {
                                SchedulerObserver scheduledObserver =
                                        new SchedulerObserver(finishObserver, resultScheduler);
                                Objects.requireNonNull(scheduledObserver, "observer is null");
                                try {
                                    source.attach(new SubscribeTask(scheduledObserver, mapper, 0));
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    com.bumptech.glide.c_2.z(e);
                                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                                    npe.initCause(e);
                                    throw npe;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                com.bumptech.glide.c_2.z(e);
                                NullPointerException npe = new NullPointerException("subscribeActual failed");
                                npe.initCause(e);
                                throw npe;
                            }
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw CacheUtils.wrapFailure(e, "subscribeActual failed", e);
                        }
                        */
                        disposables.add(observer);
                    }
                }
            }
            // Runs for every result handled while the UI is available, whether or not a fetch was
            // started.
            activity.finishRefresh();
        }
    }

    @Override
    public void run() {
        activity.repository.cache.loading.set(false);
    }

}
