package com.chat.chinadating.Blocks;

import java.util.Objects;

import callbacks.Mapper;
import callbacks.SnapshotConsumer;
import common.ActivityAction;
import common.CacheUtils;
import common.ResultCollector;
import observers.CallbackObserver;
import operators.ObserverWrapper;
import operators.SubscribeTask;
import reactive.BlockSource;
import reactive.WorkScheduler;
import schedulers.IoSchedulers;
import storage.PageResult;

public final class BlocksPageObserver implements SnapshotConsumer, Mapper {
    public final BlocksActivity activity;

    public BlocksPageObserver(BlocksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        BlocksActivity a = activity;
        PageResult result = (PageResult) obj;

        if (!a.isActive()) {
            a.loading.set(false);
            return;
        }

        if (!result.items.isEmpty()) {
            a.addItems(result.items, false, false);
        }

        a.hasMore = result.hasMore;

        if (a.canLoadMore) {
            a.canLoadMore = false;
            if (a.repository.manager.subscribing.compareAndSet(false, true)) {
                BlockSource source = a.repository.createSource();
                WorkScheduler scheduler = IoSchedulers.scheduler();
                BlocksPageObserver onFinally = new BlocksPageObserver(a);
                ActivityAction onNext = new ActivityAction(a, 0);
                ResultCollector onError = new ResultCollector(0);
                CallbackObserver observer = new CallbackObserver(1, onNext, onError);
                Objects.requireNonNull(observer, "observer is null");
                try {
                    ObserverWrapper wrapper = new ObserverWrapper(observer, onFinally);
                    Objects.requireNonNull(wrapper, "observer is null");
                    try {
                        source.subscribeActual(new SubscribeTask(wrapper, scheduler));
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
                a.disposables.add(observer);
            }
        }

        a.finishRefresh();
    }

    // Runs when the subscription ends and allows a new one to start.
    @Override
    public void run() {
        activity.repository.manager.subscribing.set(false);
    }
}
