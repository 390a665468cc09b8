package com.chat.chinadating.Blocks;

import java.util.Objects;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import common.ActivityAction;
/* Library code (imports used only by the library code below): out of the build, see README.
import common.CacheUtils;
import operators.ObserverWrapper;
*/
/* Library code (imports used only by the library code below): out of the build, see README.
import operators.SubscribeTask;
*/
import util.ResultCollector;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import paging.PageResult;

/**
 * Used both as the page-result consumer and as the doFinally action, which releases the
 * subscribing flag.
 */
public final class BlocksPageObserver implements Consumer, Action {
    public final BlocksActivity activity;

    public BlocksPageObserver(BlocksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object obj) {
        BlocksActivity a = activity;
        PageResult result = (PageResult) obj;

        // Drops the result if the activity is no longer active, but still clears loading so a
        // later load can start.
        if (!a.isActive()) {
            a.loading.set(false);
            return;
        }

        if (!result.items.isEmpty()) {
            a.addItems(result.items, false, false);
        }

        a.hasMore = result.hasMore;

        if (a.canLoadMore) {
            // canLoadMore is one-shot; it is cleared before subscribing so later pages don't
            // subscribe again.
            a.canLoadMore = false;
            // The compare-and-set allows only one observeBlocks subscription at a time. The new
            // observer's run() clears the flag when that subscription finishes, fails or is
            // disposed.
            if (a.repository.cache.subscribing.compareAndSet(false, true)) {
                Single source = a.repository.observeBlocks();
                Scheduler scheduler = AndroidSchedulers.mainThread();
                BlocksPageObserver onFinally = new BlocksPageObserver(a);
                ActivityAction onNext = new ActivityAction(a, 0);
                ResultCollector onError = new ResultCollector(0);
                // Results are delivered on the main thread. The disposable is kept by the activity
                // so it can be disposed with it.
                Disposable observer = source.observeOn(scheduler).doFinally(onFinally).subscribe(onNext, onError);
                /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
                */
                a.disposables.add(observer);
            }
        }

        // Reached on every active path, whether or not a subscription was started.
        a.finishRefresh();
    }

    // Runs when the subscription ends and allows a new one to start.
    @Override
    public void run() {
        activity.repository.cache.subscribing.set(false);
    }
}
