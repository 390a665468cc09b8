package app.loves;

import com.chat.chinadating.R;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Loves.LovesCachedCall;
import com.chat.chinadating.Loves.LovesServerFallback;
import com.chat.chinadating.Loves.LovesRepository;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;


/* Library code (imports used only by the library code below): out of the build, see README.
import operators.FinallyObserver;
import operators.MappingObserver;
import operators.SubscribeTask;
*/

import paging.PageResult;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;


import io.reactivex.rxjava3.schedulers.Schedulers;

/* Library code (imports used only by the library code below): out of the build, see README.
import util.Failures;
*/
import util.CacheUtils;
import util.ResultCollector;

/**
 * One class serves as several callbacks, chosen by mode. In accept, 0 shows the linked-request
 * toast, 2 handles a loaded page, 3 ends paging, and any other value appends a request list. As an
 * Action, run() clears viewModel.loading.
 */
public final class LovesCallback implements Consumer, SwipeRefreshLayout.OnRefreshListener, Action {
    public final int mode;
    public final LovesActivity activity;

    public LovesCallback(LovesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        int i = LovesActivity.highlightColor;
        activity.loadPage(true);
    }

    @Override
    public void accept(Object obj) {
        // Arrow labels never fall through, so each mode reaches only its own case. Unlisted modes,
        // including 5, go to default.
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
                // If the activity is no longer alive, only the loading flag is cleared. The page
                // is dropped and finishLoading is skipped.
                if (!a.isAlive()) {
                    a.loading.set(false);
                    return;
                }
                // An empty page adds nothing, but hasMore is still taken from the result.
                if (!result.items.isEmpty())
                    a.addItems(result.items, false, false);
                a.hasMore = result.hasMore;

                // canToast is consumed whenever a cursor exists, even if the compareAndSet below
                // fails. The second check paired with compareAndSet lets only one chained load
                // start while loading is false.
                if (a.canToast && a.viewModel.lastCursor.get() != null) {
                    a.canToast = false;
                    if (a.viewModel.lastCursor.get() != null && a.viewModel.loading.compareAndSet(false, true)) {
                        // Load the next page in the background, map it and deliver it on the main thread.
                        LovesRepository repository = a.viewModel;
                        LovesCachedCall loader = new LovesCachedCall(repository, false);
                        Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                        LovesServerFallback mapper = new LovesServerFallback(repository, false);
                        Scheduler mainThread = AndroidSchedulers.mainThread();
                        // Used only through run(). It resets loading after success or error, so a
                        // later page load can claim the flag again.
                        LovesCallback resetLoading = new LovesCallback(a, 4);
                        // Mode 5 falls to default and hands the mapped list to addItems with both
                        // flags true.
                        LovesCallback onItems = new LovesCallback(a, 5);
                        ResultCollector onError = new ResultCollector(18);
                        // doFinally sits after observeOn, so the flag resets only after the result
                        // or error has been handled on the main thread. The disposable is kept in
                        // a.disposables so it can be disposed with the activity.
                        Disposable observer = source.flatMap(mapper).observeOn(mainThread).doFinally(resetLoading).subscribe(onItems, onError);
                        /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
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
                        */
                        a.disposables.add(observer);
                    }
                }
                // Runs whether or not a follow-up load was started.
                a.finishLoading();
            }
            case 3 -> {
                // Stops further paging and ends loading without touching the list.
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
        // Releases the flag claimed by compareAndSet in the page handler.
        activity.viewModel.loading.set(false);
    }

}
