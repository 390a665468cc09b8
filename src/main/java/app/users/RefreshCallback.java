/*
 * Handles swipe-to-refresh for the user list by asking the loader for users newer than its last
 * update and merging them through SnapshotConsumer. The fragment's loader, filters and binding are
 * read when the swipe happens. With no loader, only the spinner is stopped. The loader's
 * refreshing flag keeps refreshes from overlapping: it is claimed here and released by the
 * consumers.
 */
package app.users;

import util.CacheUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import paging.LoadRequest;
import paging.QueryLoader;
import app.listeners.DispatchCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Date;
import java.util.Objects;

public final class RefreshCallback implements SwipeRefreshLayout.OnRefreshListener
{
    public final UsersFragment owner;

    public RefreshCallback(UsersFragment f) {
        owner = f;
    }

    @Override
    public void onRefresh() {
        UsersFragment f = owner;
        UserListLoader l = f.loader;

        // The loader is null before TaskRunnable step 1 creates it and after onDestroyView clears
        // it.
        if (l == null) {
            if (f.binding != null) {
                ((SwipeRefreshLayout)f.binding.swipeRefresh).setRefreshing(false);
            }
        } else {
            UserFilters c = f.filters;
            boolean byGender = c.filterByGender, byLocation = c.filterByLocation;
            String gender = c.gender, location = c.location, locationField = c.locationField;

            // A refresh starts only when no initial load is running and this compareAndSet wins,
            // so two quick swipes issue one query. The losing swipe just stops the spinner.
            if (!l.loading.get() && l.refreshing.compareAndSet(false, true)) {
                l.owner.setRefreshing2(true);
                // A lastUpdate below zero, such as the -1 written before a full reload, is sent as
                // a null date. Any other value becomes the Date cutoff.
                LoadRequest result = new LoadRequest(true, byGender, byLocation, gender, location, locationField, null,
                    l.lastUpdate < 0L ? null : new Date(l.lastUpdate));

                // Adding the subscription to the loader's subscriptions lets it be disposed with
                // the loader's other work.
                CompositeDisposable cd = l.subscriptions;
                QueryLoader repo = l.registry;
                repo.getClass();

                // The query is deferred until subscription and runs on an io thread. Its result is
                // observed on the main thread, where the consumers touch the UI.
                DispatchCallback dispatchCallback = new DispatchCallback(6, repo, result);
                Single subscribeSnapshot = Single.defer(dispatchCallback);
                Single snapshotStream = subscribeSnapshot.subscribeOn(Schedulers.io());
                Scheduler scheduler = AndroidSchedulers.mainThread();

                // Kind 2 puts new users at the top of the list. Kind 3 reports the failure and
                // hands the refreshing flag to fail.
                SnapshotConsumer onSnapshot = new SnapshotConsumer(l, 2),
                    onError = new SnapshotConsumer(l, 3);

                Disposable callbackObserver =
                    snapshotStream.observeOn(scheduler).subscribe(onSnapshot, onError);

                /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                Objects.requireNonNull(callbackObserver, "observer is null");

                try {
                    v5.i_2 subscribeTask =
                        new v5.i_2(callbackObserver, scheduler);

                    snapshotStream.b(subscribeTask);
                } catch (NullPointerException npe) {
                    throw npe;
                } catch (Throwable throwable) {
                    throw CacheUtils.subscribeFailed(throwable,
                        "subscribeActual failed", throwable);
                }
                */

                cd.add(callbackObserver);
            } else {
                l.owner.setRefreshing2(false);
            }
        }
    }
}
