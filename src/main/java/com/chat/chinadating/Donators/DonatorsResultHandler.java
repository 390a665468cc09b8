package com.chat.chinadating.Donators;

import java.util.Objects;

import schedulers.IoScheduler;
import donation.DonatorsLoadCallback;
import threads.IoSchedulers;
import core.BlockSource;
import core.WorkScheduler;
import disposables.DisposableGroup;
import functions.Mapper;
import functions.SnapshotConsumer;
import observers.CallbackObserver;
import operators.ChatSourceOp;
import operators.ObserverWrapper;
import operators.SchedulerObserver;
import operators.SubscribeTask;
import util.CacheUtils;
import util.ResultCollector;
import cache.PageResult;

public final class DonatorsResultHandler implements SnapshotConsumer,
        Mapper {
    public final DonatorsActivity activity;

    public DonatorsResultHandler(DonatorsActivity a) {
        activity = a;
    }

    @Override
    public void accept(Object o) {
        DonatorsActivity activity = this.activity;
        PageResult result = (PageResult) o;
        if (!activity.isUiAlive()) {
            activity.loadingPage.set(false);
        } else {
            if (!result.items.isEmpty()) {
                activity.showDonators(result.items, false, false);
            }
            activity.hasMore = result.hasMore;
            if (activity.needsRefresh) {
                long cachedTop = activity.cachedTopDonate;
                if (cachedTop > 0L) {
                    activity.needsRefresh = false;
                    if (cachedTop != 0L
                            && activity.repository.cacheManager.loading.compareAndSet(false, true)) {
                        DisposableGroup disposables = activity.disposables;
                        DonatorsRepository repository = activity.repository;
                        long topDonate = repository.cacheManager.topDonate;
                        DonatorsFetchTask fetchTask = new DonatorsFetchTask(repository, topDonate);
                        BlockSource source = new ChatSourceOp(fetchTask, 1).runOn(IoScheduler.INSTANCE);
                        DonatorsPageMapper mapper = new DonatorsPageMapper(repository, 1);
                        WorkScheduler resultScheduler = IoSchedulers.get();
                        DonatorsResultHandler finishAction = new DonatorsResultHandler(activity);
                        DonatorsLoadCallback callback = new DonatorsLoadCallback(activity, 2);
                        ResultCollector errorHandler = new ResultCollector(6);
                        CallbackObserver observer = new CallbackObserver(1, callback, errorHandler);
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
                        disposables.add(observer);
                    }
                }
            }
            activity.finishLoading();
        }
    }

    @Override
    public void run() {
        activity.repository.cacheManager.loading.set(false);
    }

}
