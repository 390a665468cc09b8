package app.likes;

import com.chat.chinadating.R;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Likes.CachedLikesQuery;
import com.chat.chinadating.Likes.EmptyListFallback;
import com.chat.chinadating.Likes.LikesPageRepository;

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
 * One class serves as several callbacks, chosen by mode. In accept, 0 appends a request list, 2
 * handles a loaded page, 3 ends paging, and any other value shows the matched-request toast. As an
 * Action, run() clears repository.initialized.
 */
public final class LikesCallback implements Consumer, SwipeRefreshLayout.OnRefreshListener, Action {
    public final int mode;
    public final LikesActivity activity;

    public LikesCallback(LikesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        int i = LikesActivity.startColor;
        activity.fetchLikes(true);
    }

    @Override
    public void accept(Object obj) {
        // Arrow labels never fall through, so the default placed before cases 2 and 3 does not
        // catch those modes.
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
                // If the activity is no longer alive, only the loading flag is cleared. The page
                // is dropped and finishRefresh is skipped.
                if (!a.isAlive()) {
                    a.loading.set(false);
                    return;
                }
                // An empty page adds nothing, but hasMore is still taken from the result.
                if (!result.items.isEmpty())
                    a.addItems(result.items, false, false);
                a.hasMore = result.hasMore;

                // pendingReload is consumed whenever a cursor exists, even if the compareAndSet
                // below fails. The second check paired with compareAndSet lets only one chained
                // load start while initialized is false.
                if (a.pendingReload && a.repository.lastCursor.get() != null) {
                    a.pendingReload = false;
                    if (a.repository.lastCursor.get() != null && a.repository.initialized.compareAndSet(false, true)) {
                        // Load the next page in the background, map it and deliver it on the main thread.
                        LikesPageRepository repository = a.repository;
                        CachedLikesQuery loader = new CachedLikesQuery(repository, false);
                        Single source = Single.fromCallable(loader).subscribeOn(Schedulers.io());
                        EmptyListFallback mapper = new EmptyListFallback(repository, false);
                        Scheduler mainThread = AndroidSchedulers.mainThread();
                        // Used only through run(). It resets initialized after success or error,
                        // so a later page load can claim the flag again.
                        LikesCallback resetLoading = new LikesCallback(a, 5);
                        // Mode 0 hands the mapped list to addItems with both flags true.
                        LikesCallback onItems = new LikesCallback(a, 0);
                        ResultCollector onError = new ResultCollector(17);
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
                a.finishRefresh();
            }
            case 3 -> {
                // Stops further paging and ends the refresh without touching the list.
                activity.hasMore = false;
                activity.finishRefresh();
            }
        }
    }

    @Override
    public void run() {
        // Releases the flag claimed by compareAndSet in the page handler.
        activity.repository.initialized.set(false);
    }

}
