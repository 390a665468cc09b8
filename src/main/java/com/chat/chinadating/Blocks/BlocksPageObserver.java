package com.chat.chinadating.Blocks;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import common.ActivityAction;
import util.ResultCollector;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import paging.PageResult;

public final class BlocksPageObserver implements Consumer, Action {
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
            if (a.repository.cache.subscribing.compareAndSet(false, true)) {
                Single source = a.repository.observeBlocks();
                Scheduler scheduler = AndroidSchedulers.mainThread();
                BlocksPageObserver onFinally = new BlocksPageObserver(a);
                ActivityAction onNext = new ActivityAction(a, 0);
                ResultCollector onError = new ResultCollector(0);
                Disposable observer = source.observeOn(scheduler).doFinally(onFinally).subscribe(onNext, onError);
                Objects.requireNonNull(observer, "observer is null");
                try {
                    Disposable wrapper = observer;
                    Objects.requireNonNull(wrapper, "observer is null");
                    try {
                        /* Library code (rxjava, the subscribe the chain above does): out of the build, see README.
                        source.subscribeActual(new SubscribeTask(wrapper, scheduler));
                        */
                    } catch (NullPointerException e) {
                        throw e;
                    } catch (Throwable e) {
                        io.reactivex.rxjava3.exceptions.Exceptions.throwIfFatal(e);
                        NullPointerException npe = new NullPointerException("subscribeActual failed");
                        npe.initCause(e);
                        throw npe;
                    }
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    throw (NullPointerException) new NullPointerException("subscribeActual failed").initCause(e);
                }
                a.disposables.add(observer);
            }
        }

        a.finishRefresh();
    }

    // Runs when the subscription ends and allows a new one to start.
    @Override
    public void run() {
        activity.repository.cache.subscribing.set(false);
    }
}
