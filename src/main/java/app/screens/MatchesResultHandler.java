package app.screens;

import com.chat.chinadating.Matches.CachedRangeReader;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Matches.MatchesPager;
import com.chat.chinadating.Matches.ServerFallbackFetcher;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Objects;



/* Library code (imports used only by the library code below): out of the build, see README.
import operators.FallbackObserver;
import operators.ObserverWrapper;
import operators.SubscribeTask;
*/

import paging.PageResult;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import util.CacheUtils;

/**
 * kind decides the role: 0 shows an error message, 2 handles a page result, 3 handles an error
 * that ends paging, and any other kind adds a list. run() clears the fetch flag. onRefresh reloads
 * the matches as a refresh.
 */
public final class MatchesResultHandler implements Consumer, SwipeRefreshLayout.OnRefreshListener, Action {
    public final MatchesActivity activity;
    public final int kind;

    public MatchesResultHandler(MatchesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        this.activity.loadMatches(true);
    }

    @Override
    public void accept(Object result) {
        int state = this.kind;
        MatchesActivity act = this.activity;
        switch (state) {
            case 0: {
                Throwable e = (Throwable) result;
                Integer msg = 2131886391;
                act.showMessage(msg);
                return;
            }
            case 2: {
                PageResult page = (PageResult) result;
                // When the activity is inactive, the page is dropped and only the loading flag is
                // cleared.
                if (!act.isActive()) {
                    act.loading.set(false);
                } else {
                    // An empty page adds nothing, but hasMore is still updated from it.
                    if (!page.items.isEmpty()) {
                        act.addItems(page.items, false, false);
                    }
                    act.hasMore = page.hasMore;
                    if (act.toastEnabled && act.viewModel.lastCursor.get() != null) {
                        // The flag is cleared before the fetch is scheduled, so this background
                        // fetch starts at most once while toastEnabled stays false.
                        act.toastEnabled = false;
                        MatchesPager pager = act.viewModel;
                        // compareAndSet lets only one fetch be in flight at a time. A concurrent
                        // caller that loses the race schedules nothing.
                        if (pager.lastCursor.get() != null && pager.fetchScheduled.compareAndSet(false, true)) {
                            MatchesPager p = act.viewModel;
                            CachedRangeReader reader = new CachedRangeReader(p, false);
                            // The cached range is read on the io scheduler. ServerFallbackFetcher
                            // then maps it to the next source, and results come back on the main
                            // thread.
                            Single source = Single.fromCallable(reader).subscribeOn(Schedulers.io());
                            ServerFallbackFetcher fallback = new ServerFallbackFetcher(p, false);
                            Scheduler disposables = AndroidSchedulers.mainThread();
                            MatchesResultHandler onNext = new MatchesResultHandler(act, 4);
                            MatchesResultHandler onError = new MatchesResultHandler(act, 5);
                            GenericCallbackAdapter onFinally = new GenericCallbackAdapter(1);
                            // Success goes to the kind 5 handler, which adds the items. Errors go
                            // to adapter kind 1, which ignores them. doFinally runs the kind 4
                            // handler's run(), so fetchScheduled is cleared on success, error or
                            // disposal.
                            Disposable callback = source.flatMap(fallback).observeOn(disposables).doFinally(onNext).subscribe(onError, onFinally);
                            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                            Objects.requireNonNull(callback, "observer is null");
                            // Each subscription level rethrows failures as NullPointerException.
                            try {
                                ObserverWrapper wrapper = new ObserverWrapper(callback, onNext);
                                Objects.requireNonNull(wrapper, "observer is null");
                                try {
                                    SubscribeTask task = new SubscribeTask(wrapper, disposables);
                                    Objects.requireNonNull(task, "observer is null");
                                    try {
                                        source.subscribe(new FallbackObserver(task, fallback, 0));
                                    } catch (NullPointerException e) {
                                        throw e;
                                    } catch (Throwable e) {
                                        com.bumptech.glide.c_2.z(e);
                                        NullPointerException e2 = new NullPointerException("subscribeActual failed");
                                        e2.initCause(e);
                                        throw e2;
                                    }
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    com.bumptech.glide.c_2.z(e);
                                    NullPointerException e2 = new NullPointerException("subscribeActual failed");
                                    e2.initCause(e);
                                    throw e2;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                throw CacheUtils.wrapFailure(e, "subscribeActual failed", e);
                            }
                            */
                            act.disposables.add(callback);
                        }
                    }
                    // The refresh ends whether or not a background fetch was started.
                    act.onRefreshComplete();
                }
                return;
            }
            case 3: {
                Throwable e = (Throwable) result;
                // After an error, paging stops until hasMore is set true again.
                act.hasMore = false;
                act.onRefreshComplete();
                return;
            }
            default: {
                List<MatchItem> items = (List) result;
                act.addItems(items, true, true);
                return;
            }
        }
    }

    @Override
    public void run() {
        // Clearing the flag lets a later page schedule a fetch again.
        MatchesPager p = this.activity.viewModel;
        p.fetchScheduled.set(false);
    }
}
