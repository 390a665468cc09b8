package app.likes;

import com.chat.chinadating.R;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Likes.LikesPageLoader;
import com.chat.chinadating.Likes.LikesPageMapper;
import com.chat.chinadating.Likes.LikesPageRepository;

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

public final class LikesCallback implements SnapshotConsumer, RefreshListener, Mapper {
    public final int mode;
    public final LikesActivity activity;

    public LikesCallback(LikesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefreshStart() {
        int i = LikesActivity.startColor;
        activity.fetchLikes(true);
    }

    @Override
    public void accept(Object obj) {
        switch (mode) {
            case 0 -> {
                int i = LikesActivity.startColor;
                List requests = (List) obj;
                activity.addItems(requests, true, true);
            }
            default -> {
                int i = LikesActivity.startColor;
                Integer toast = R.string.notification_matched_request;
                activity.showToast(toast);
            }
            case 2 -> {
                LikesActivity a = activity;
                int i = LikesActivity.startColor;
                PageResult result = (PageResult) obj;
                if (!a.isAlive()) {
                    a.loading.set(false);
                    return;
                }
                if (!result.items.isEmpty())
                    a.addItems(result.items, false, false);
                a.hasMore = result.hasMore;

                if (a.pendingReload && a.repository.lastCursor.get() != null) {
                    a.pendingReload = false;
                    if (a.repository.lastCursor.get() != null && a.repository.initialized.compareAndSet(false, true)) {
                        // Load the next page in the background, map it and deliver it on the main thread.
                        LikesPageRepository repository = a.repository;
                        LikesPageLoader loader = new LikesPageLoader(repository, false);
                        BlockSource source = new CallableSource(loader, 1).subscribeOn(BackgroundSchedulers.IO);
                        LikesPageMapper mapper = new LikesPageMapper(repository, false);
                        CompositeDisposable mainThread = MainThreadSchedulers.main();
                        LikesCallback resetLoading = new LikesCallback(a, 5);
                        LikesCallback onItems = new LikesCallback(a, 0);
                        ErrorCallback onError = new ErrorCallback(17);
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
                a.finishRefresh();
            }
            case 3 -> {
                activity.hasMore = false;
                activity.finishRefresh();
            }
        }
    }

    @Override
    public void run() {
        activity.repository.initialized.set(false);
    }

}
