/*
 * Scroll listener that loads the users grid's next page. When scrolling down brings the last
 * visible item within THRESHOLD of the end, onScrolled calls loadMore. loadMore builds a
 * LoadRequest from the fragment's filters and the loader's lastDocument cursor. It runs the
 * request on the io scheduler and passes the page or the error to SnapshotConsumer kinds 4 and 5
 * on the main thread. The subscription is added to the loader's CompositeDisposable.
 */
package app.users;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.atomic.AtomicBoolean;

import app.listeners.DispatchCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import paging.LoadRequest;

/** The users grid's paging: near the end of the list the next page (after the last document) is loaded. */
public final class CacheTask3 extends RecyclerView.OnScrollListener {
    /**
     * With 30 items loaded, the next page is requested once the last visible position reaches 24.
     */
    public static final int THRESHOLD = 6;

    public final RefreshCallback refresh;
    public final AtomicBoolean loading;
    public final AtomicBoolean loadingMore;
    public final RefreshCallback callback;

    public CacheTask3(RefreshCallback refresh, AtomicBoolean loading, AtomicBoolean loadingMore, RefreshCallback callback) {
        this.refresh = refresh;
        this.loading = loading;
        this.loadingMore = loadingMore;
        this.callback = callback;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward or zero scrolls and any load already running are ignored, so layout passes and
        // scrolling up never fetch.
        if (dy <= 0 || loading.get() || loadingMore.get()) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null && manager.findLastVisibleItemPosition() >= manager.getItemCount() - THRESHOLD) {
            loadMore();
        }
    }

    public final void loadMore() {
        UsersFragment fragment = callback.owner;
        UserListLoader loader = fragment.loader;
        // A null lastDocument means the first page has not yet given a cursor to continue from.
        if (loader == null || !loader.hasMore.get() || loader.lastDocument == null || !fragment.isReady()
                || !loadingMore.compareAndSet(false, true)) {
            return;
        }
        UserFilters filters = fragment.filters;
        LoadRequest request = new LoadRequest(true, filters.filterByGender, filters.filterByLocation, filters.gender,
                filters.location, filters.locationField, loader.lastDocument, null);
        loader.subscriptions.add(Single.defer(new DispatchCallback(6, loader.registry, request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SnapshotConsumer(loader, 4), new SnapshotConsumer(loader, 5)));
    }
}
