/*
 * Hosts the users grid. onCreateView inflates the layout into a binding, and onViewCreated
 * configures the RecyclerView and swipe view before handing setup to TaskRunnable step 1. That
 * step builds Firebase, QueryLoader and UserListLoader, then posts the step that attaches the
 * adapter and fetches the user's document. The attached flag and a non-null binding gate UI work
 * through isReady and postIfAttached. onDestroyView releases the view, loader and subscriptions,
 * onResume and onPause track preferences, ads and foreground state, and onTrimMemory shrinks
 * caches and the user list.
 */
package app.users;

import app.listeners.FirestoreResultHandler;
import app.listeners.UserListAdapter;
import app.listeners.UiTaskRunner;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;

import ui.listeners.AppExecutors;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.BannerAds;

import app.bindings.ActivityBinding;
import app.holder.TypedHolder;

import android.content.ComponentCallbacks2;
import android.preference.PreferenceManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FirebaseFirestore;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import paging.QueryLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsersFragment extends Fragment implements ComponentCallbacks2
{
    public ActivityBinding binding;
    public FirebaseFirestore db;
    public String currentUserUid;
    public UserListAdapter adapter;
    public QueryLoader repository;
    public UserListLoader loader;
    public ImageCache imageCache;
    public SharedPreferences prefs;
    /**
     * Filters sent with each load; onResume replaces them with defaults when the RefreshUsers
     * preference key is present.
     */
    public UserFilters filters = new UserFilters();
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set in onViewCreated and onResume and cleared in onDestroyView; isReady reads it, so late
     * callbacks skip a dead view.
     */
    public final AtomicBoolean attached = new AtomicBoolean(false);
    /**
     * Time in milliseconds of the last user_online write; a value of 0 lets the first call write.
     */
    public volatile long lastOnlineUpdate = 0L;
    public final CachedPost prefsListener = new CachedPost(this);
    public final TypedHolder refresher = new TypedHolder(this, 4);

    public UsersFragment()
    {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The binding is inflated once; while it is set, later calls return the same root.
        if(binding == null)
        {
            View view = layoutinflater.inflate(2131493096, viewgroup, false);
            // i tracks the id being looked up, so the exception names the first missing child
            // view.
            int i = 2131296383;
            FrameLayout adContainer = (FrameLayout)ViewBindings.findChildViewById(view, 2131296383);
            if(adContainer != null)
            {
                i = 2131296880;
                LinearLayout emptyView = (LinearLayout)ViewBindings.findChildViewById(view, 2131296880);
                if(emptyView != null)
                {
                    LinearLayout root = (LinearLayout)view;
                    i = 2131297127;
                    RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(view, 2131297127);
                    if(recyclerView != null)
                    {
                        i = 2131297588;
                        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)ViewBindings.findChildViewById(view, 2131297588);
                        if(swipeRefresh != null)
                        {
                            binding = new ActivityBinding(root, adContainer, emptyView, recyclerView, swipeRefresh, 10);
                            return (LinearLayout)binding.root;
                        }
                    }
                }

            }
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
        }
        return (LinearLayout)binding.root;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The busy flags are cleared so the next view's first load is not blocked by a load that
        // belonged to the old view.
        attached.set(false);
        UserListLoader userListLoader = loader;
        if(userListLoader != null)
        {
            userListLoader.loading.set(false);
            loader.loadingMore.set(false);
            loader.refreshing.set(false);
        }
        if(imageCache != null)
            try
            {
                // The items and their count are cleared together so the pool's counter matches its
                // contents; any exception is ignored so teardown continues.
                ImagePool pool = imageCache.pool;
                pool.items.clear();
                pool.count.set(0);
            }
            catch(Exception exception) { }
        // The adapter and scroll listeners are detached before the binding is dropped.
        if(binding != null)
        {
            ((RecyclerView)binding.recyclerView).setAdapter(null);
            ((RecyclerView)binding.recyclerView).clearOnScrollListeners();
            binding = null;
        }
        // clear disposes every tracked subscription but leaves the CompositeDisposable usable for
        // the next view.
        disposables.clear();
        adapter = null;
        repository = null;
        // With loader null, RefreshCallback only stops the spinner until step 1 runs again from
        // onViewCreated.
        loader = null;
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        if(prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        attached.set(true);
        // updateOnlineStatus is throttled, so frequent resumes write at most once per 5000 ms.
        updateOnlineStatus();
        if(prefs != null)
        {
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
            // RefreshUsers works as a one-shot signal: the key is removed, filters go back to
            // defaults, and a fetch starts if no load is running.
            if(prefs.contains("RefreshUsers"))
            {
                prefs.edit().remove("RefreshUsers").apply();
                filters = new UserFilters();
                if(loader != null && !loader.loading.get())
                    fetchUsers();
            }
        }
        ExecutorService executor = AdLoader.executor;
        AdLoader adloader = AdConfigHolder.loader;
        adloader.load(requireContext(), db, currentUserUid, null);
        // nextInt(1) always returns 0 and nextInt(2) returns 0 half the time, so a throttled
        // account sees the banner on about half of its resumes.
        if(!adloader.isAdFree() && !adloader.isAdSuppressed() && ThreadLocalRandom.current().nextInt(adloader.isThrottled() ? 2 : 1) == 0)
            BannerAds.show(requireActivity(), (FrameLayout)binding.adContainer);
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onTrimMemory(int i)
    {
        // Levels 10, 60 and 80 are TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_MODERATE and
        // TRIM_MEMORY_COMPLETE. Each higher level also does the work of the lower ones.
        if(i >= 10)
        {
            if(repository != null)
                repository.cache.evictAll();
            if(imageCache != null)
                try
                {
                    ImagePool pool = imageCache.pool;
                    pool.items.clear();
                    pool.count.set(0);
                }
                catch(Exception exception) { }
        }
        if(i >= 60)
        {
            if(i >= 80)
            {
                if(loader != null)
                {
                    ArrayList list = loader.users;
                    // Users past index 250 are dropped from the loader and the adapter. For
                    // example, 400 users lose the 150 rows from 250 to 399, and hasMore is set so
                    // paging can fetch them again.
                    if(list.size() > 250)
                    {
                        int j = list.size(), k = j - 250;
                        list.subList(250, list.size()).clear();
                        loader.hasMore.set(true);
                        UsersFragment fragment = (UsersFragment)loader.owner.target;
                        if(fragment.isReady() && fragment.adapter != null)
                        {
                            UserListAdapter userAdapter = fragment.adapter;
                            ((ArrayList)userAdapter.items).subList(250, j).clear();
                            userAdapter.notifyItemRangeRemoved(250, k);
                        }
                    }
                }
                // After the evictAll above, the query cache is also capped at 75 entries.
                if(repository != null)
                    repository.cache.trimToSize(75);
                if(getContext() != null)
                    Glide.get(getContext()).trimMemory(i);
            } else
            if(getContext() != null)
                Glide.get(getContext()).trimMemory(i);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        attached.set(true);
        Context context = getContext();
        // A new image cache is made for each view, before step 1 passes it to the loader.
        imageCache = new ImageCache(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        if(binding != null)
        {
            requireActivity();
            // The grid has two columns, with a prefetch of 20 items and a 24-view cache to smooth
            // scrolling.
            LinearLayoutManager manager = new GridLayoutManager(requireActivity(), 2);

            manager.setInitialPrefetchItemCount(20);
            manager.setRecycleChildrenOnDetach(true);

            ((RecyclerView)binding.recyclerView).setLayoutManager(manager);
            ((RecyclerView)binding.recyclerView).setItemViewCacheSize(24);
            ((RecyclerView)binding.recyclerView).setHasFixedSize(true);
            ((RecyclerView)binding.recyclerView).setItemAnimator(new DefaultItemAnimator());
            ((LinearLayout)binding.emptyView).setVisibility(8);
            ((SwipeRefreshLayout)binding.swipeRefresh).setOnRefreshListener(new RefreshCallback(this));
            ((SwipeRefreshLayout)binding.swipeRefresh).setVisibility(8);
        }
        // The rest of the wiring waits for step 1, which AppExecutors runs with argument 5.
        AppExecutors.instance.execute(new TaskRunnable(this, 1), 5);
    }

    public final void showError(String s)
    {
        postIfAttached(new UiTaskRunner(22, this, s));
    }

    public final boolean isReady()
    {
        // All three conditions must hold before views are touched: attached, added to an activity,
        // and holding a binding.
        return attached.get() && isAdded() && binding != null;
    }

    public final void fetchUsers()
    {
        // Without a user id or a database, step 2 just stops the spinner.
        if(currentUserUid == null || db == null)
        {
            postIfAttached(new TaskRunnable(this, 2));
            return;
        } else
        {
            // The signed-in user's own document is read; FirestoreResultHandler kind 10 handles
            // success and FailureDispatcher kind 6 handles failure.
            db.collection("users").document(currentUserUid).get().addOnSuccessListener(new FirestoreResultHandler(this, 10)).addOnFailureListener(new FailureDispatcher(this, 6));
            return;
        }
    }

    public final void postIfAttached(Runnable runnable)
    {
        // Once the fragment is no longer added, tasks are dropped rather than posted.
        if(isAdded())
            AppExecutors.instance.post(runnable);
    }

    public final void updateOnlineStatus()
    {
        if(db == null || currentUserUid == null)
        {
            return;
        } else
        {
            long l = System.currentTimeMillis();
            // Writes are limited to one per 5000 ms; for example, two resumes 3 seconds apart
            // write once.
            if(l - lastOnlineUpdate < 5000L)
                return;
            lastOnlineUpdate = l;
            db.collection("users").document(currentUserUid).update("user_online", new Date());
            return;
        }
    }
}
