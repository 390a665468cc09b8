/*
 * One class serves as refresh listener, result consumer and completion action, and mode chooses
 * the branch, so each instance is built for a single role. A page result (mode 2) adds its items
 * and may start a background load of newer nopes. That load's completion (mode 4, through run)
 * clears the repository's refreshing flag so another load can start.
 */
package feed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Nopes.CachedNopesCallable;
import com.chat.chinadating.Nopes.NopesActivity;
import com.chat.chinadating.Nopes.NopesEmptyListFallback;
import com.chat.chinadating.Nopes.NopesRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import paging.PageResult;

// Callbacks of the Nopes screen (R8 merged them): 1 = pull-to-refresh; 2/3 = a page of the list or its error;
// 4 = the newer-items load is over, 5/6 = its items or its error.
public final class NopesAction implements SwipeRefreshLayout.OnRefreshListener, Consumer, Action {
    public final NopesActivity activity;
    public final int mode;

    public NopesAction(NopesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.loadPage(true);
    }

    @Override
    public final void accept(Object obj) {
        NopesActivity a = activity;
        switch (mode) {
            case 2 -> {
                PageResult result = (PageResult) obj;
                // If the screen is no longer active, the page is dropped and only the loading flag
                // is cleared, so the next loadPage is not blocked.
                if (!a.isActive()) {
                    a.loading.set(false);
                    return;
                }
                if (!result.items.isEmpty()) a.addItems(result.items, false, false);
                a.hasMore = result.hasMore;
                // The current user is checked here to decide whether to clear refreshRequested,
                // then checked again inside. compareAndSet lets only one newer-items load run at a
                // time, so a request made while one is running is dropped, not queued.
                if (a.refreshRequested && a.repository.currentUser.get() != null) {
                    a.refreshRequested = false;
                    NopesRepository repository = a.repository;
                    if (repository.currentUser.get() != null && repository.refreshing.compareAndSet(false, true)) {
                        // Load the nopes newer than the cursor in the background and show them on top.
                        a.disposables.add(Single.fromCallable(new CachedNopesCallable(repository, false))
                                .subscribeOn(Schedulers.io())
                                .flatMap(new NopesEmptyListFallback(repository, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(new NopesAction(a, 4))
                                .subscribe(new NopesAction(a, 5), new NopesAction(a, 6)));
                    }
                }
                // Runs whether or not the newer-items load started, so the spinner stops after the
                // page even while that load is still running.
                a.finishRefresh();
            }
            case 3 -> {
                a.hasMore = false;
                a.finishRefresh();
            }
            case 5 -> a.addItems((List) obj, true, true);
            default -> {
            }
        }
    }

    /**
     * Within this class, run is reached through doFinally after success and error alike; mode is
     * not checked here.
     */
    @Override
    public final void run() {
        activity.repository.refreshing.set(false);
    }
}
