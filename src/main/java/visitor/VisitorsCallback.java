/*
 * Drives the Visitors list: each instance acts by its mode as refresh listener, page consumer,
 * newer-visits consumer or finally-action. A page feeds the activity's list and hasMore, and the
 * first page of a fresh load can chain a background load whose handlers are further instances of
 * this class. The repository's initialized flag is set when that chain starts and cleared by run()
 * when it ends, so two such chains cannot overlap.
 */
package visitor;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Visitors.CachedVisitsReader;
import com.chat.chinadating.Visitors.ServerFallback;
import com.chat.chinadating.Visitors.VisitorsActivity;
import com.chat.chinadating.Visitors.VisitorsRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import paging.PageResult;

// Callbacks of the Visitors screen (R8 merged them): 1 = pull-to-refresh; 2/3 = a page of the list or its error;
// 4 = the newer-visits load is over, 5/6 = its visits or its error.
public final class VisitorsCallback implements SwipeRefreshLayout.OnRefreshListener, Consumer, Action {
    public final VisitorsActivity activity;
    public final int mode;

    public VisitorsCallback(VisitorsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.loadVisitors(true);
    }

    @Override
    public final void accept(Object obj) {
        VisitorsActivity a = activity;
        switch (mode) {
            case 2 -> {
                PageResult result = (PageResult) obj;
                // An inactive screen gets no items and no onRefreshFinished call; only its loading
                // flag is cleared.
                if (!a.isActive()) {
                    a.loading.set(false);
                    return;
                }
                if (!result.items.isEmpty()) a.addVisitors(result.items, false, false);
                a.hasMore = result.hasMore;
                if (a.freshLoad && a.repository.lastKey.get() != null) {
                    a.freshLoad = false;
                    VisitorsRepository repository = a.repository;
                    // compareAndSet claims the flag: if an earlier chain still holds it (true), no
                    // new chain starts.
                    if (repository.lastKey.get() != null && repository.initialized.compareAndSet(false, true)) {
                        // Load the visits newer than the cursor in the background and show them on top.
                        a.disposables.add(Single.fromCallable(new CachedVisitsReader(repository, false))
                                .subscribeOn(Schedulers.io())
                                .flatMap(new ServerFallback(repository, false))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(new VisitorsCallback(a, 4))
                                .subscribe(new VisitorsCallback(a, 5), new VisitorsCallback(a, 6)));
                    }
                }
                a.onRefreshFinished();
            }
            // A failed page stops further paging and still finishes the refresh, as a successful
            // page does.
            case 3 -> {
                a.hasMore = false;
                a.onRefreshFinished();
            }
            // Errors of the newer load (mode 6) reach default and change nothing.
            case 5 -> a.addVisitors((List) obj, true, true);
            default -> {
            }
        }
    }

    @Override
    public final void run() {
        // Ignores mode. As a doFinally action it runs after success or error, which frees the flag
        // for the next fresh load.
        activity.repository.initialized.set(false);
    }
}
