/*
 * Shows a paged feed of posts that a PostRepository loads from Firestore. It offers
 * pull-to-refresh, a button and a menu entry that open SubmitActivity, and an ad banner on resume.
 * onViewCreated sizes a small pool of reusable lists and sets, builds the LikeCache and adapter,
 * and starts the first load, and loadNextPage fetches later pages. Each load borrows a list and a
 * set from the pool, hands them to PostsSnapshotConsumer callbacks observed on the main thread,
 * and keeps the subscription in one CompositeDisposable. The loading and loadingMore flags keep
 * loads from overlapping, while onTrimMemory and onDestroyView drop caches, pooled collections and
 * view references.
 */
package app.posts;

import app.listeners.PaginationScrollListener;

import app.chat.handlers.ActivityTracker;
import util.CollectionPool;

import ui.listeners.BannerAds;
import ui.listeners.AdConfigHolder;
import ui.listeners.AdLoader;
import ui.listeners.AppExecutors;

import bindings.ActivityCommentsBinding;
import bindings.FragmentPostsBinding;

import com.google.firebase.Timestamp;

import supplier.SupplierFactory;

/* Library code (imports used only by the library code below): out of the build, see README.
import menu.MenuLifecycleContainer;
import menu.MenuLifecycleObserver;
*/
import androidx.core.view.MenuProvider;


import com.google.firebase.auth.FirebaseUser;


import likes.LikeCache;

import androidx.activity.result.ActivityResultLauncher;

import pool.ObjectPool;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;


import androidx.collection.LruCache;

/* Library code (imports used only by the library code below): out of the build, see README.
import operators.SubscribeTask;
*/


import views.ViewFinder;
import androidx.viewbinding.ViewBindings;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/* Library code (imports used only by the library code below): out of the build, see README.
import com.bumptech.glide.c_2;
*/
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.Posts.PostsClass;
import com.chat.chinadating.Posts.SubmitActivity;
import com.chat.chinadating.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadLocalRandom;

public class PostsFragment extends Fragment implements MenuProvider, ComponentCallbacks2 {

    // --- Fields ---
    public FragmentPostsBinding binding;
    public FirebaseFirestore firestore;
    public String userId;
    public PostsAdapter adapter;
    public PostsStyle postsStyle;
    public ImageOptions imageOptions;
    /**
     * Holds the PostRepository that loads pages and whose cache onTrimMemory trims; the per-post
     * like states live in dataCache.
     */
    public PostRepository likeCache;
    public LikeCache dataCache;
    public ActivityResultLauncher submitLauncher;
    public DocumentSnapshot lastSnapshot;
    /**
     * Passed as the second argument to loadPosts for later pages; the first page passes null
     * there.
     */
    public Timestamp cancelToken;

    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * loading guards the first page and loadingMore guards later pages. loadNextPage refuses to
     * start while either is set, and the first load in onViewCreated checks only loading.
     */
    public boolean loading = false;
    public boolean paused = false;
    public boolean loadingMore = false;
    /**
     * Ids of posts already shown. collectPosts skips them when appending, and onTrimMemory removes
     * trimmed ids so those posts can be accepted again.
     */
    public final HashSet loadedIds = new HashSet<>();
    /**
     * Holds listPool and setPool of reusable collections. Their caps are set in onViewCreated, and
     * both are emptied on view destruction and under memory pressure.
     */
    public final ObjectPool pool = new ObjectPool(10);
    /**
     * Starts true and is set again after a memory trim shortens the list.
     */
    public boolean needsRefresh = true;


    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The click counts as handled even when the launcher or context is missing and nothing is
        // launched.
        if (itemId == R.id.action_submit) {
            if (submitLauncher != null && getContext() != null) {
                submitLauncher.launch(new Intent(requireContext(), SubmitActivity.class));
            }
            return true; // We handled the click
        }
        return false; // We didn't handle the click
    }

    @Override
    public final void onPrepareMenu(Menu menu) {
    }

    @Override
    public final void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // This method is called when the menu needs to be inflated.
        menuInflater.inflate(R.menu.menu_fragment, menu);
    }

    @Override
    public final void onMenuClosed(Menu menu) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_posts, container, false);
        // Views are looked up in a fixed order, and id is updated before each lookup, so the
        // exception below names the first view that was not found.
        int id = R.id.add_fab;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.add_fab);
        if (frameLayout != null) {
            id = R.id.add_post_fab;
            FloatingActionButton floatingActionButton = (FloatingActionButton) ViewBindings.findChildViewById(rootView, R.id.add_post_fab);
            if (floatingActionButton != null) {
                // The root must be a LinearLayout; it becomes both the binding root and the
                // returned view.
                LinearLayout linearLayout = (LinearLayout) rootView;
                id = R.id.swipe_refresh_layout;
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, R.id.swipe_refresh_layout);
                if (swipeRefreshLayout != null) {
                    id = R.id.posts;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.posts);
                    if (recyclerView != null) {
                        id = R.id.title;
                        TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
                        // The title view must exist for inflation to succeed but is not stored in
                        // the binding.
                        if (textView != null) {
                            binding = new FragmentPostsBinding(linearLayout, frameLayout, floatingActionButton, swipeRefreshLayout, recyclerView);
                            return linearLayout;
                        }
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {
        // Empty both pools so the pooled collections can be garbage collected
        ObjectPool pool = this.pool;
        // Each loop pops until size reaches 0 and nulls every slot so the pool holds no
        // references; for example, size 2 clears items[1] and then items[0].
        CollectionPool listPool = (CollectionPool) pool.listPool;
        while (listPool.size > 0) {
            listPool.size--;
            ((Object[]) listPool.items)[listPool.size] = null;
        }
        CollectionPool setPool = (CollectionPool) pool.setPool;
        while (setPool.size > 0) {
            setPool.size--;
            ((Object[]) setPool.items)[setPool.size] = null;
        }

        // The RecyclerView is reached only through binding, so its animation, adapter and scroll
        // listeners are released before binding is set to null.
        super.onDestroyView();
        if (binding != null) {
            ((RecyclerView) binding.recyclerView).animate().cancel();
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            binding = null;
        }
        // clear() disposes any pending page loads but, unlike dispose(), leaves the container
        // usable when the view is created again.
        disposables.clear();
        submitLauncher = null;
        adapter = null;
        postsStyle = null;
        imageOptions = null;
        likeCache = null;
        dataCache = null;
        lastSnapshot = null;
        // A recreated view then starts with no post treated as already shown.
        loadedIds.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();

        if (imageOptions != null) {
            // Glide requests from this RequestManager stay paused until onResume resumes them.
            imageOptions.requestManager.pauseRequests();
        }
        // Mark the screen as inactive
        ActivityTracker.instance.setForeground(false);

    }

    @Override
    public final void onResume() {
        super.onResume();

        if (imageOptions != null) {
            imageOptions.requestManager.resumeRequests();
        }
        ExecutorService executor = AdLoader.executor;
        final AdLoader loader = AdConfigHolder.loader;
        // Ad settings are loaded for the current user id, which is null when nobody is signed in.
        loader.load(requireContext(), firestore, userId, null);

        // Show the ad banner; when throttled, only about half of the time
        ExecutorService currentExecutor = AdLoader.executor;
        AdLoader currentLoader = AdConfigHolder.loader;
        // nextInt(1) always returns 0, so a user who is neither ad-free nor suppressed always gets
        // the banner. When throttled, nextInt(2) returns 0 about half the time.
        if (!currentLoader.isAdFree() && !currentLoader.isAdSuppressed()
                && ThreadLocalRandom.current().nextInt(currentLoader.isThrottled() ? 2 : 1) == 0) {
            BannerAds.show(requireActivity(), (FrameLayout) binding.adContainer);
        }
        ActivityTracker.instance.setForeground(true);

    }

    @Override
    public final void onTrimMemory(int level) {
        // Every level from TRIM_MEMORY_RUNNING_LOW upward, including the background levels,
        // empties the like LRU map, its pending map, the repository cache and both pools.
        // TRIM_MEMORY_RUNNING_MODERATE and lower levels do nothing here or below.
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            LikeCache cache = dataCache;
            // These null checks cover calls that arrive after onDestroyView has cleared the
            // fields.
            if (cache != null) {
                ((LruCache) cache.states).evictAll();
                ((ConcurrentHashMap) cache.pending).clear();
            }
            PostRepository repository = likeCache;
            if (repository != null) {
                repository.cache.evictAll();
            }
            // Clear pools manually
            ObjectPool pool = this.pool;
            CollectionPool listPool = (CollectionPool) pool.listPool;
            while (listPool.size > 0) {
                listPool.size--;
                ((Object[]) listPool.items)[listPool.size] = null;
            }
            CollectionPool setPool = (CollectionPool) pool.setPool;
            while (setPool.size > 0) {
                setPool.size--;
                ((Object[]) setPool.items)[setPool.size] = null;
            }
        }
        // Only TRIM_MEMORY_MODERATE and higher reach Glide, and only TRIM_MEMORY_COMPLETE also
        // trims the post list.
        if (level >= TRIM_MEMORY_MODERATE) {
            if (level >= TRIM_MEMORY_COMPLETE) {
                // Trim the loaded list and drop the caches of the removed posts
                final List<PostsClass> list = this.adapter.asyncListDiffer.getCurrentList(); // Get AsyncListDiffer's current list
                // Example: with 300 posts, indices 250 to 299 are dropped, so 50 posts lose their
                // loaded id, like state, pending entry and repository cache entry before the list
                // is cut to 250.
                if (list.size() > 250) {
                    // Keep only the first 250 posts
                    for (int i = 250; i < list.size(); ++i) {
                        final PostsClass item = list.get(i);
                        if (item != null) {
                            // With the id gone from loadedIds, collectPosts accepts the post again
                            // if a later page brings it back.
                            loadedIds.remove(item.getPostUid());
                            LikeCache cache = dataCache;
                            String postUid = item.getPostUid();
                            ((LruCache) cache.states).remove(postUid);
                            ((ConcurrentHashMap) cache.pending).remove(postUid);
                            PostRepository repository = likeCache;
                            String repositoryKey = item.getPostUid();
                            if (repositoryKey != null) {
                                repository.cache.remove(repositoryKey);
                            }
                        }
                    }

                    // Create a new list for AsyncListDiffer from the trimmed subList
                    ArrayList<PostsClass> listToSubmit;
                    // AsyncListDiffer ignores a submit of the very list it already holds, and a
                    // subList stays backed by that list, so the first 250 posts are copied into a
                    // new ArrayList.
                    listToSubmit = new ArrayList<>(list.subList(0, 250));
                    adapter.asyncListDiffer.submitList(listToSubmit, null);

                    // Allow loading more posts again
                    needsRefresh = true;
                }
                // Let Glide trim its memory
                if (getContext() != null) {
                    // Glide receives the same level so it can trim its own memory and bitmap
                    // caches.
                    Glide.get(getContext()).trimMemory(level);
                }
            } else {
                // Let Glide trim its memory
                if (getContext() != null) {
                    Glide.get(getContext()).trimMemory(level);
                }
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Determine the pool sizes based on device memory
        Context context = getContext();
        ObjectPool pool = this.pool;
        // listMax starts at 2 because the low-memory branch sets only setMax.
        int listMax = 2;
        int setMax;

        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is in bytes, and dividing by 1048576 gives whole megabytes. Up to 1024
                // MB gives 2 lists and 1 set, and above 2048 MB gives 4 lists and 3 sets. Anything
                // in between, or no memory info, gives 3 lists and 2 sets.
                long totalMb = memoryInfo.totalMem / 1048576L;
                if (totalMb <= 1024L) {
                    setMax = 1;
                } else if (totalMb > 2048L) {
                    listMax = 4;
                    setMax = 3;
                } else {
                    setMax = 2;
                    listMax = 3;
                }
            } else {
                setMax = 2;
                listMax = 3;
            }
        } else {
            setMax = 2;
            listMax = 3;
        }

        // Setup the Object Pool sizes BEFORE Firestore call
        ((CollectionPool) pool.listPool).setMaxSize(Math.min(listMax, 3));
        // Both caps are clamped to 3: a 3072 MB device asks for 4 lists and 3 sets and ends with 3
        // of each.
        CollectionPool setPool = (CollectionPool) pool.setPool;
        setPool.setMaxSize(Math.min(setMax, 3));

        // requireContext throws IllegalStateException when the fragment is not attached, which
        // stops setup before any view wiring.
        requireContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        // The layout prefetches 5 items initially and recycles children when detached, and the
        // RecyclerView keeps up to 20 off-screen item views cached.
        layoutManager.setInitialPrefetchItemCount(5);
        layoutManager.setRecycleChildrenOnDetach(true);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setItemViewCacheSize(20);

        // Pull-to-refresh
        ((SwipeRefreshLayout) binding.swipeRefresh).setOnRefreshListener(new PostsListener(this));

        // Add post button
        ((FloatingActionButton) binding.addButton).setOnClickListener(new PostsClickHandler(this, 0));

        // Scroll listener for paging
        ((RecyclerView) binding.recyclerView).addOnScrollListener(new PaginationScrollListener(this, 14));

        // Register this fragment as a menu provider bound to the view lifecycle
        if (getActivity() != null) {
            // Tied to the view lifecycle owner, the menu provider is removed when the view is
            // destroyed, so recreating the view does not register it twice.
            FragmentActivity activity = requireActivity();
            LifecycleOwner owner = getViewLifecycleOwner();
            activity.addMenuProvider(this, owner);
            Lifecycle lifecycle = owner.getLifecycle();
            /* Library code (fragment/activity, inlined body of MenuHost.addMenuProvider): out of the build, see README.
            HashMap containers = (HashMap) registry.containers;
            MenuLifecycleContainer previous = (MenuLifecycleContainer) containers.remove(this);
            if (previous != null) {
                previous.lifecycle.b(previous.observer);
                previous.observer = null;
            }
            MenuLifecycleObserver observer = new MenuLifecycleObserver(registry, this);
            containers.put(this, new MenuLifecycleContainer(lifecycle, observer));
            */
        }

        // Initialize ActivityLauncher for SubmitActivity
        submitLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new PostsListener(this)
        );
        // Initialize Firebase
        firestore = FirebaseFirestore.getInstance();
        FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
        // The user id may be null; it is passed as is to the like cache, PostsStyle and the ad
        // loader.
        userId = authUser != null ? authUser.getUid() : null;
        likeCache = new PostRepository(firestore);
        // Create post interaction manager
        LikeCache cache = new LikeCache();
        cache.pending = new ConcurrentHashMap<>();
        cache.states = new LruCache(200);
        cache.firestore = firestore;
        cache.userId = userId;
        dataCache = cache;
        // Without a context, postsStyle and imageOptions stay null and the adapter is built with
        // those nulls.
        if (getContext() != null) {
            postsStyle = new PostsStyle(getContext(), userId);
            Object defaults = ImageOptions.defaults;
            RequestManager requests = Glide.with(this);
            requests.setDefaultRequestOptions(ImageOptions.defaults);
            imageOptions = new ImageOptions(requests);
        }
        // Initialize Adapter
        adapter = new PostsAdapter(
                dataCache,
                postsStyle,
                imageOptions,
                new PostsListener(this),
                new PostsListener(this)
        );
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);

        // Start loading
        ((SwipeRefreshLayout) binding.swipeRefresh).setVisibility(View.VISIBLE);
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);
        ((FloatingActionButton) binding.addButton).show();

        // Load first page
        if (likeCache != null && !this.loading) {
            // loading is set before subscribing so a second call cannot start another first-page
            // load; in this method only the catch below resets it.
            this.loading = true;

            // Get collections from the Object Pool, or new ones from its factory
            CollectionPool listPool = (CollectionPool) pool.listPool;
            // A non-empty pool gives up its top entry: size 2 hands out items[1], clears that slot
            // and leaves size 1. An empty pool has its factory create a fresh collection.
            int listCount = listPool.size;
            Object pooledList;
            if (listCount > 0) {
                int top = listCount - 1;
                listPool.size = top;
                Object[] items = (Object[]) listPool.items;
                pooledList = items[top];
                items[top] = null;
            } else {
                pooledList = ((SupplierFactory) listPool.factory).get();
            }
            final ArrayList<PostsClass> tempPosts = (ArrayList<PostsClass>) pooledList;
            int setCount = setPool.size;
            Object pooledSet;
            if (setCount > 0) {
                int top = setCount - 1;
                setPool.size = top;
                Object[] items = (Object[]) setPool.items;
                pooledSet = items[top];
                items[top] = null;
            } else {
                pooledSet = ((SupplierFactory) setPool.factory).get();
            }
            final HashSet<String> tempIds = (HashSet<String>) pooledSet;

            try {
                CompositeDisposable bag = disposables;
                Single source = likeCache.loadPosts(null, null);
                Scheduler mainThread = AndroidSchedulers.mainThread();
                // Both consumers share the borrowed list and set; mode 2 handles the loaded result
                // and mode 3 the failure. The first page passes null as both loadPosts arguments.
                PostsSnapshotConsumer onResult = new PostsSnapshotConsumer(this, tempPosts, tempIds, 2);
                PostsSnapshotConsumer onFailure = new PostsSnapshotConsumer(this, tempPosts, tempIds, 3);
                // observeOn delivers both callbacks on the Android main thread. The Disposable
                // goes into the bag, so onDestroyView's clear cancels a load still running.
                Disposable observer = source.observeOn(mainThread).subscribe(onResult, onFailure);
                /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
                Objects.requireNonNull(observer, "observer is null");
                try {
                    source.subscribe(new SubscribeTask(observer, mainThread));
                } catch (NullPointerException e) {
                    throw e;
                } catch (Throwable e) {
                    c_2.z(e);
                    NullPointerException failure = new NullPointerException("subscribeActual failed");
                    failure.initCause(e);
                    throw failure;
                }
                */
                bag.add(observer);
            } catch (Exception e) {
                // Recycle pools on error
                pool.releaseList(tempPosts);
                pool.releaseSet(tempIds);

                // If subscribing throws, the borrowed collections are returned and the flag and
                // spinner are reset, so a later load can start.
                this.loading = false;
                ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(false);
            }
        }

    }

    // Reloads the like state of every visible, bound post
    public final void refreshVisibleLikes() {
        //Check if the host fragment is ready before executing the main logic
        if (!isReady())
            return;

        // Visible positions are read only from a LinearLayoutManager; with any other manager this
        // method does nothing.
        RecyclerView.LayoutManager currentManager = ((RecyclerView) binding.recyclerView).getLayoutManager();
        if (currentManager instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) currentManager;
            // Identify the visible item range
            final int firstVis = layoutManager.findFirstVisibleItemPosition();
            // With no visible item both positions are RecyclerView.NO_POSITION (-1). The start is
            // clamped to 0 and the loop ends at once because 0 > -1.
            final int lastVis = layoutManager.findLastVisibleItemPosition();

            // Iterates from the top-most visible item to the bottom-most visible item
            for (int position = Math.max(0, firstVis); position <= lastVis; ++position) {
                // A position without a laid-out holder yields null, which fails the instanceof
                // check.
                final RecyclerView.ViewHolder holder = ((RecyclerView) binding.recyclerView).findViewHolderForAdapterPosition(position);
                if (holder instanceof PostViewHolder) {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    //Checks if the item is attached and bound to the data model
                    if (holder.itemView.isAttachedToWindow() && holder.itemView.getTag() instanceof PostsClass && postViewHolder.isBound()) {
                        // Check if postUid is available before attempting refresh
                        if (postViewHolder.postUid != null) {
                            // Mode 6 takes PostItemTask's default branch, which fetches the like
                            // data again if the holder is still bound when the task runs.
                            AppExecutors.instance.execute(new PostItemTask(postViewHolder, 6), 2);
                        }
                    }
                }
            }
        }
    }

    public final void showError(final String error) {
        // Without a context the message is dropped.
        if (getContext() != null) {
            Toast.makeText(getContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    //Safety check method
    public final boolean isReady() {
        // All three must hold: the fragment is added, the view binding exists and a context is
        // available.
        return this.isAdded() && this.binding != null && this.getContext() != null;
    }

    /**
     * Converts each existing snapshot to a PostsClass and copies usable posts into dest and their
     * ids into ids. It skips null or missing documents, failed conversions and empty post ids.
     * When isAppending is true it also skips ids already in loadedIds, but it never changes
     * loadedIds itself.
     */
    public final void collectPosts(final List<DocumentSnapshot> snapshots, final ArrayList<PostsClass> dest, final HashSet<String> ids, final boolean isAppending) {
        for (DocumentSnapshot doc : snapshots) {
            if (doc != null && doc.exists()) {
                PostsClass post = doc.toObject(PostsClass.class);
                boolean validate = post != null && !TextUtils.isEmpty(post.getPostUid());
                if (!validate)
                    continue;
                if (isAppending && loadedIds.contains(post.getPostUid()))
                    continue;
                dest.add(post);
                ids.add(post.getPostUid());
            }
        }
    }

    public final void loadNextPage() {
        // Returns early while any load is running or after onDestroyView has cleared likeCache, so
        // repeated calls during a load do nothing.
        if (likeCache == null || loading || loadingMore)
            return;

        // Update flag to loading
        loadingMore = true;
        ((SwipeRefreshLayout) binding.swipeRefresh).setRefreshing(true);

        //Get Lists and Sets from the Pool (Reuse)
        ObjectPool pool = this.pool;
        // Borrowing works as for the first page: pop the top pooled collection, or create one from
        // the pool's factory when it is empty.
        CollectionPool listPool = (CollectionPool) pool.listPool;
        int listCount = listPool.size;
        Object pooledList;
        if (listCount > 0) {
            int top = listCount - 1;
            listPool.size = top;
            Object[] items = (Object[]) listPool.items;
            pooledList = items[top];
            items[top] = null;
        } else {
            pooledList = ((SupplierFactory) listPool.factory).get();
        }
        final ArrayList<PostsClass> tempPosts = (ArrayList<PostsClass>) pooledList;
        CollectionPool setPool = (CollectionPool) pool.setPool;
        int setCount = setPool.size;
        Object pooledSet;
        if (setCount > 0) {
            int top = setCount - 1;
            setPool.size = top;
            Object[] items = (Object[]) setPool.items;
            pooledSet = items[top];
            items[top] = null;
        } else {
            pooledSet = ((SupplierFactory) setPool.factory).get();
        }
        final HashSet<String> tempIds = (HashSet<String>) pooledSet;

        // Start the Firestore operation
        try {
            CompositeDisposable bag = disposables;
            // Later pages pass cancelToken as the second argument; modes 4 and 5 of
            // PostsSnapshotConsumer take the result and the failure.
            Single source = likeCache.loadPosts(null, cancelToken);
            Scheduler mainThread = AndroidSchedulers.mainThread();
            PostsSnapshotConsumer onResult = new PostsSnapshotConsumer(this, tempPosts, tempIds, 4);
            PostsSnapshotConsumer onFailure = new PostsSnapshotConsumer(this, tempPosts, tempIds, 5);
            // The subscription joins the same bag, so onDestroyView's clear also cancels a page
            // that is still loading.
            Disposable observer = source.observeOn(mainThread).subscribe(onResult, onFailure);
            /* Library code (rxjava, inlined body of subscribe: null check and subscribeActual try/catch): out of the build, see README.
            Objects.requireNonNull(observer, "observer is null");
            try {
                source.subscribe(new SubscribeTask(observer, mainThread));
            } catch (NullPointerException e) {
                throw e;
            } catch (Throwable e) {
                c_2.z(e);
                NullPointerException failure = new NullPointerException("subscribeActual failed");
                failure.initCause(e);
                throw failure;
            }
            */
            bag.add(observer);
        } catch (Exception e) {
            // Recycle pools on error
            pool.releaseList(tempPosts);
            pool.releaseSet(tempIds);

            // Reset flag on failure
            loadingMore = false;
        }
    }
}
