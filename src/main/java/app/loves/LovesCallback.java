package app.loves;

import com.chat.chinadating.R;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Loves.LovesPageLoader;
import com.chat.chinadating.Loves.LovesPageMapper;
import com.chat.chinadating.Loves.LovesRepository;

import functions.Mapper;
import functions.SnapshotConsumer;

import java.util.List;
import java.util.Objects;

import mainthread.MainThreadSchedulers;

import observers.ConsumerObserver;

import operators.CallableSource;
import operators.FinallyObserver;
import operators.MappingObserver;
import operators.SubscribeTask;

import paging.PageResult;

import reactive.BlockSource;
import reactive.CompositeDisposable;

import refresh.RefreshListener;

import schedulers.BackgroundSchedulers;

import util.ErrorCallback;
import util.Failures;

public final class LovesCallback implements SnapshotConsumer, RefreshListener, Mapper {
    public final int mode;
    public final LovesActivity activity;

    public LovesCallback(LovesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefreshStart() {
        int i = LovesActivity.highlightColor;
        activity.loadPage(true);
    }

    @Override
    public void accept(Object obj) {
        switch (mode) {
            case 0 -> {
                int i = LovesActivity.highlightColor;
                Integer toast = R.string.notification_linked_request;
                activity.showToast(toast);
            }
            case 2 -> {
                LovesActivity a = activity;
                int i = LovesActivity.highlightColor;
                PageResult result = (PageResult) obj;
                if (!a.isAlive()) {
                    a.loading.set(false);
                    return;
                }
                if (!result.items.isEmpty())
                    a.addItems(result.items, false, false);
                a.hasMore = result.hasMore;

                if (a.pendingReload && a.viewModel.lastCursor.get() != null) {
                    a.pendingReload = false;
                    if (a.viewModel.lastCursor.get() != null && a.viewModel.loading.compareAndSet(false, true)) {
                        // Load the next page in the background, map it and deliver it on the main thread.
                        LovesRepository repository = a.viewModel;
                        LovesPageLoader loader = new LovesPageLoader(repository, false);
                        BlockSource source = new CallableSource(loader, 1).subscribeOn(BackgroundSchedulers.IO);
                        LovesPageMapper mapper = new LovesPageMapper(repository, false);
                        CompositeDisposable mainThread = MainThreadSchedulers.main();
                        LovesCallback resetLoading = new LovesCallback(a, 4);
                        LovesCallback onItems = new LovesCallback(a, 5);
                        ErrorCallback onError = new ErrorCallback(18);
                        ConsumerObserver observer = new ConsumerObserver(1, onItems, onError);
                        Objects.requireNonNull(observer, "observer is null");
                        try {
                            FinallyObserver finallyObserver = new FinallyObserver(observer, resetLoading);
                            Objects.requireNonNull(finallyObserver, "observer is null");
                            try {
                                SubscribeTask task = new SubscribeTask(finallyObserver, mainThread);
                                Objects.requireNonNull(task, "observer is null");
                                try {
                                    source.subscribe(new MappingObserver(task, mapper, 0));
                                } catch (NullPointerException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    com.bumptech.glide.c_2.z(e);
                                    NullPointerException failure = new NullPointerException("subscribeActual failed");
                                    failure.initCause(e);
                                    throw failure;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                com.bumptech.glide.c_2.z(e);
                                NullPointerException failure = new NullPointerException("subscribeActual failed");
                                failure.initCause(e);
                                throw failure;
                            }
                        } catch (NullPointerException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw Failures.wrap(e, "subscribeActual failed", e);
                        }
                        a.disposables.add(observer);
                    }
                }
                a.finishLoading();
            }
            case 3 -> {
                activity.hasMore = false;
                activity.finishLoading();
            }
            default -> {
                int i = LovesActivity.highlightColor;
                List requests = (List) obj;
                activity.addItems(requests, true, true);
            }
        }
    }

    @Override
    public void run() {
        activity.viewModel.loading.set(false);
    }

}
