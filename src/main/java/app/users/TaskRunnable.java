/*
 * Runs one step of the users screen's setup and loading, picked by step. Step 1 builds the
 * Firebase, QueryLoader and UserListLoader objects and then posts the default step, which wires
 * the adapter, scroll listener and swipe view and calls fetchUsers. Step 3 restarts the list from
 * its first page, and step 0 switches between the empty view and the list. Steps 2 and 4 stop the
 * spinner, and step 4 also shows a missing-profile error.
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
import app.listeners.UserListAdapter;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunnable implements Runnable
{
    public final int step;
    public final UsersFragment fragment;

    public TaskRunnable(UsersFragment f, int s) {
        step = s;
        fragment = f;
    }

    @Override
    public final void run()
    {
        int s = this.step;
        UsersFragment f = this.fragment;

        switch (s) {
            case 0:
                if (f.binding != null) {
                    UserListAdapter adapter = f.adapter;
                    // A null adapter counts as not empty, so the list stays visible (0) and the
                    // empty view gone (8) until setup completes.
                    boolean noUsers = adapter != null && adapter.getItemCount() == 0;
                    ((LinearLayout) f.binding.emptyView).setVisibility(noUsers ? 0 : 8);
                    ((RecyclerView) f.binding.recyclerView).setVisibility(noUsers ? 8 : 0);
                }
                return;

            case 1:
                f.getClass();
                // Any RuntimeException during setup leaves currentUserUid null, which later skips
                // both the online update and fetchUsers.
                try {
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    com.google.firebase.auth.FirebaseUser user = auth.getCurrentUser();

                    f.currentUserUid = user != null ? user.getUid() : null;
                    f.db = FirebaseFirestore.getInstance();
                    // Repository errors reach the fragment through ResultDispatcher kind 0, which
                    // calls showError.
                    f.repository = new QueryLoader(f.db, new ResultDispatcher(f, 0));
                    f.loader = new UserListLoader(f.repository, f.imageCache, f.disposables, f.refresher);
                } catch (RuntimeException e) {
                    f.currentUserUid = null;
                    String msg = e.getMessage();
                    f.showError(msg != null ? msg : "Initialization failed");
                }

                if (f.currentUserUid != null) {
                    f.updateOnlineStatus();
                }

                // The default step is posted even when setup failed; without a user id, it only
                // stops the spinner.
                f.postIfAttached(new TaskRunnable(f, 5));
                return;

            case 2:
                ((SwipeRefreshLayout) f.binding.swipeRefresh).setRefreshing(false);
                return;

            case 4:
                if (f.isReady()) {
                    ((SwipeRefreshLayout) f.binding.swipeRefresh).setRefreshing(false);
                    f.showError("User profile not found");
                }
                return;

            case 3:
                // A fragment that is no longer added ignores a late reload.
                if (!f.isAdded()) {
                    return;
                }
                UserListLoader loader = f.loader;
                if (loader != null) {
                    // Paging state starts over: hasMore is set back to true and lastUpdate to -1.
                    // The first-page query then has no date cutoff, and SnapshotConsumer kind 0
                    // sets a new cursor.
                    loader.reset();
                    loader.hasMore.set(true);
                    loader.lastUpdate = -1L;

                    UserListLoader current = f.loader;
                    UserFilters entry = f.filters;
                    boolean byGender = entry.filterByGender, byLocation = entry.filterByLocation;
                    String gender = entry.gender, location = entry.location, locationField = entry.locationField;

                    AtomicBoolean loading = current.loading;
                    // A reload is dropped when a load is already running or the screen is not
                    // ready.
                    if (!loading.get() && current.owner.isReady()) {
                        loading.set(true);

                        LoadRequest result = new LoadRequest(true, byGender, byLocation, gender, location, locationField, null, null);

                        QueryLoader repo = current.registry;
                        repo.getClass();

                        DispatchCallback dispatchCallback = new DispatchCallback(6, repo, result);
                        Single subscribeSnapshot = Single.defer(dispatchCallback);
                        Single snapshotStream = subscribeSnapshot.subscribeOn(Schedulers.io());
                        Scheduler scheduler = AndroidSchedulers.mainThread();

                        // Kind 0 applies the page and kind 1 reports a failure; both run on the
                        // main thread because of observeOn.
                        SnapshotConsumer onSnapshot = new SnapshotConsumer(current, 0);
                        SnapshotConsumer onError = new SnapshotConsumer(current, 1);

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

                        current.subscriptions.add(callbackObserver);
                    }
                }
                return;

            default:
                // The posted task may run after the view is gone, so it needs the fragment added,
                // marked attached and holding a binding.
                if (!f.isAdded() || !f.attached.get()
                    || f.binding == null)
                    return;

                if (f.repository != null && f.isReady()) {
                    // If Glide.with throws IllegalArgumentException, glide stays null and the
                    // adapter is built with a null RequestManager. GlideImageLoader.loadImage
                    // handles a null RequestManager by setting a fixed image.
                    RequestManager glide = null;
                    try {
                        Context context = f.getContext();
                        RequestManager glideFragment = Glide.with(f);
                        glideFragment.applyDefaultRequestOptions(GlideImageLoader.DEFAULT_OPTIONS);
                        glide = glideFragment;
                    } catch (IllegalArgumentException iae) {
                        // glide stays null; safe fallback
                    }

                    f.adapter = new UserListAdapter(glide, new RefreshCallback(f));

                    ((RecyclerView) f.binding.recyclerView).setAdapter(f.adapter);
                    RefreshCallback refresh = new RefreshCallback(f);
                    UserListLoader listLoader = f.loader;

                    // The scroll listener shares the loader's loading and loadingMore flags, so
                    // scrolling can see when a load is in progress.
                    CacheTask3 scrollListener = new CacheTask3(refresh, listLoader.loading, listLoader.loadingMore, new RefreshCallback(f));

                    ((RecyclerView) f.binding.recyclerView).addOnScrollListener(scrollListener);
                    ((SwipeRefreshLayout) f.binding.swipeRefresh).setVisibility(0);
                }

                // With a signed-in user, the spinner shows while fetchUsers reads that user's
                // document; without one, the spinner is stopped.
                if (f.currentUserUid != null) {
                    ((SwipeRefreshLayout) f.binding.swipeRefresh).setRefreshing(true);
                    f.fetchUsers();
                } else {
                    ((SwipeRefreshLayout) f.binding.swipeRefresh).setRefreshing(false);
                }
                return;
        }
    }
}
