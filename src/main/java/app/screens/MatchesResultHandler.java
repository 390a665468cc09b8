package app.screens;

import com.chat.chinadating.Matches.CachedRangeReader;
import com.chat.chinadating.Matches.MatchesActivity;
import com.chat.chinadating.Matches.MatchesPager;
import com.chat.chinadating.Matches.ServerFallbackFetcher;

import functions.Mapper;
import functions.SnapshotConsumer;

import java.util.List;
import java.util.Objects;

import loading.LoadStartListener;

import observers.CallbackObserver;

import operators.ChatSourceOp;
import operators.FallbackObserver;
import operators.ObserverWrapper;
import operators.SubscribeTask;

import paging.PageResult;

import reactive.BlockSource;
import reactive.CompositeDisposable;

import schedulers.IoScheduler;

import threading.IoSchedulers;

import util.CacheUtils;

public final class MatchesResultHandler implements SnapshotConsumer, LoadStartListener, Mapper {
    public final MatchesActivity activity;
    public final int kind;

    public MatchesResultHandler(MatchesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onLoadStart() {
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
                if (!act.isActive()) {
                    act.loading.set(false);
                } else {
                    if (!page.items.isEmpty()) {
                        act.addItems(page.items, false, false);
                    }
                    act.hasMore = page.hasMore;
                    if (act.destroyed && act.viewModel.lastCursor.get() != null) {
                        act.destroyed = false;
                        MatchesPager pager = act.viewModel;
                        if (pager.lastCursor.get() != null && pager.fetchScheduled.compareAndSet(false, true)) {
                            MatchesPager p = act.viewModel;
                            CachedRangeReader reader = new CachedRangeReader(p, false);
                            BlockSource source = new ChatSourceOp(reader, 1).subscribeOn(IoScheduler.DEFAULT);
                            ServerFallbackFetcher fallback = new ServerFallbackFetcher(p, false);
                            CompositeDisposable disposables = IoSchedulers.scheduler();
                            MatchesResultHandler onNext = new MatchesResultHandler(act, 4);
                            MatchesResultHandler onError = new MatchesResultHandler(act, 5);
                            GenericCallbackAdapter onFinally = new GenericCallbackAdapter(1);
                            CallbackObserver callback = new CallbackObserver(1, onError, onFinally);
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
                            act.subscriptions.add(callback);
                        }
                    }
                    act.onRefreshComplete();
                }
                return;
            }
            case 3: {
                Throwable e = (Throwable) result;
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
        MatchesPager p = this.activity.viewModel;
        p.fetchScheduled.set(false);
    }
}
