package app.favorites;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chat.chinadating.Favorite.CachedFavoritesCallable;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Favorite.FavoritesStore;
import com.chat.chinadating.Favorite.ServerFetchFunction;

import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import paging.PageResult;

/* Library code (imports used only by the library code below): out of the build, see README.
import util.ErrorWrapper;
*/
import util.CacheUtils;
import util.ResultCollector;

/* Library code (imports used only by the library code below): out of the build, see README.
import v5.i_2;
*/

public final class FavoritesActionHandler implements Consumer, SwipeRefreshLayout.OnRefreshListener, Action {

    /**
     * Kinds used here: as a Consumer, 0 adds synced favorites, 2 handles a page result, 3 handles
     * a page error, and any other kind shows a throttled error toast. As an Action, run() ignores
     * kind and reopens the store's closed flag. As a refresh listener, it reloads.
     */
    public final int kind;
    public final FavoritesActivity activity;

    @Override
    public final void onRefresh() {
        int i = FavoritesActivity.HIGHLIGHT_START_COLOR;
        // Pull-to-refresh reloads the list, passing true to loadFavorites.
        activity.loadFavorites(true);
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                int i = FavoritesActivity.HIGHLIGHT_START_COLOR;
                activity.addFavorites(list, true, true);
                break;
            case 2:
                FavoritesActivity favoritesActivity = this.activity;
                PageResult pageResult = (PageResult) obj;
                int i3 = FavoritesActivity.HIGHLIGHT_START_COLOR;
                // A page that arrives after the screen stopped being active only clears the
                // loading flag, so a later load can start. Nothing is added and finishRefreshing
                // is not called.
                if (!favoritesActivity.isUiActive()) {
                    favoritesActivity.loading.set(false);
                } else {
                    // An empty page adds no rows, but hasMore is still taken from the result.
                    if (!pageResult.items.isEmpty()) {
                        favoritesActivity.addFavorites(pageResult.items, false, false);
                    }
                    favoritesActivity.hasMore = pageResult.hasMore;
                    // The follow-up sync starts at most once while toastEnabled is true, and only
                    // once the store knows a newest timestamp.
                    if (!(!favoritesActivity.toastEnabled || favoritesActivity.favoritesRepository.newestTimestamp.get() == null)) {
                        favoritesActivity.toastEnabled = false;
                        if (favoritesActivity.favoritesRepository.newestTimestamp.get() != null
                                && favoritesActivity.favoritesRepository.closed.compareAndSet(false, true)) {
                            FavoritesStore store = favoritesActivity.favoritesRepository;
                            CachedFavoritesCallable cachedCallable = new CachedFavoritesCallable(store, false);
                            // The cached read runs on the io scheduler, flatMap chains the server
                            // fetch, and results are delivered on the main thread to the kind 0
                            // handler.
                            Single source = Single.fromCallable(cachedCallable).subscribeOn(Schedulers.io());
                            ServerFetchFunction fetchFunction = new ServerFetchFunction(store, false);
                            Scheduler mainScheduler = AndroidSchedulers.mainThread();
                            FavoritesActionHandler finallyAction = new FavoritesActionHandler(favoritesActivity, 5);
                            FavoritesActionHandler onSuccess = new FavoritesActionHandler(favoritesActivity, 0);
                            ResultCollector onError = new ResultCollector(11);
                            // The subscription is kept in the activity's disposables rather than
                            // left unowned.
                            Disposable observer = source.flatMap(fetchFunction).observeOn(mainScheduler).doFinally(finallyAction).subscribe(onSuccess, onError);
                            // Subscribes each layer of the chain in turn; null pointers pass through, other failures are wrapped
                            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                            Objects.requireNonNull(observer, "observer is null");
                            try {
                                v5.e_2 finallyObserver = new v5.e_2(observer, finallyAction);
                                Objects.requireNonNull(finallyObserver, "observer is null");
                                try {
                                    i_2 observeOnObserver = new i_2(finallyObserver, mainScheduler);
                                    Objects.requireNonNull(observeOnObserver, "observer is null");
                                    try {
                                        source.b(new v5.g_2(observeOnObserver, fetchFunction, 0));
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
                                    com.bumptech.glide.c_2.z(e);
                                    NullPointerException npe = new NullPointerException("subscribeActual failed");
                                    npe.initCause(e);
                                    throw npe;
                                }
                            } catch (NullPointerException e) {
                                throw e;
                            } catch (Throwable e) {
                                throw ErrorWrapper.wrap(e, "subscribeActual failed", e);
                            }
                            */
                            favoritesActivity.disposables.add(observer);
                        }
                    }
                    // Every page delivered to an active screen ends the refresh, whether or not a
                    // sync was started.
                    favoritesActivity.finishRefreshing();
                }
                break;
            case 3:
                Throwable th = (Throwable) obj;
                FavoritesActivity favoritesActivity2 = this.activity;
                // A failed page stops further paging until hasMore is set again.
                favoritesActivity2.hasMore = false;
                favoritesActivity2.finishRefreshing();
                break;
            default:
                Throwable th2 = (Throwable) obj;
                int i4 = FavoritesActivity.HIGHLIGHT_START_COLOR;
                Integer valueOf = 2131886388;
                activity.showThrottledToast(valueOf);
                break;
        }
    }

    @Override
    public final void run() {
        // Reopening the flag lets the next page result claim it and start another sync.
        activity.favoritesRepository.closed.set(false);
    }

    public FavoritesActionHandler(FavoritesActivity favoritesActivity, int i) {
        this.kind = i;
        this.activity = favoritesActivity;
    }
}
