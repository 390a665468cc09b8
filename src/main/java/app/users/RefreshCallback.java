package app.users;

import util.CacheUtils;
import app.listeners.DispatchCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;
import java.util.Objects;

public final class RefreshCallback implements A0.j_2
{
    public final UsersFragment owner;

    public RefreshCallback(UsersFragment f) {
        owner = f;
    }

    @Override
    public void a() {
        UsersFragment f = owner;
        UserListLoader l = f.loader;

        if (l == null) {
            if (f.binding != null) {
                ((SwipeRefreshLayout)f.binding.swipeRefresh).setRefreshing(false);
            }
        } else {
            CacheEntry c = f.filters;
            boolean male = c.male, verified = c.verified;
            String ethnicity = c.ethnicity, userPosition = c.userPosition, prefAge = c.prefAge;

            if (!l.loading.get() && l.refreshing.compareAndSet(false, true)) {
                l.owner.setRefreshing2(true);
                DonatorsRepository result = new DonatorsRepository(true, male, verified, ethnicity, userPosition, prefAge, null,
                    l.lastUpdate < 0L ? null : new Date(l.lastUpdate));

                n5.a_2 cd = l.subscriptions;
                ActivityRegistry repo = l.registry;
                repo.getClass();

                DispatchCallback dispatchCallback = new DispatchCallback(6, repo, result);
                v5.c_2 subscribeSnapshot = new v5.c_2(dispatchCallback, 0);
                m5.h snapshotStream = subscribeSnapshot.d(A5.e_2.a);
                m5.g_2 scheduler = l5.c_2.a();

                SnapshotConsumer onSnapshot = new SnapshotConsumer(l, 2),
                    onError = new SnapshotConsumer(l, 3);

                s5.b_2 callbackObserver =
                    new s5.b_2(1, onSnapshot, onError);

                Objects.requireNonNull(callbackObserver, "observer is null");

                try {
                    v5.i_2 subscribeTask =
                        new v5.i_2(callbackObserver, scheduler);

                    snapshotStream.b(subscribeTask);
                } catch (NullPointerException npe) {
                    throw npe;
                } catch (Throwable throwable) {
                    throw CacheUtils.wrapFailure(throwable,
                        "subscribeActual failed", throwable);
                }

                cd.a(callbackObserver);
            } else {
                l.owner.setRefreshing2(false);
            }
        }
    }
}
