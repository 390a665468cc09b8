/*
 * Fragment that shows a stack of user cards, pages user documents from Firestore and turns each
 * swipe into background writes plus an entry in a persisted set of excluded user ids. onCreateView
 * builds the view binding and fills the object pools. onViewCreated sets up the signed-in user,
 * Firestore, preferences, Glide, the swipe limit and the exclusion set, then posts the first load
 * tasks. loadMoreUsers sends page results to handler objects, and processUsers or
 * processUsersAsync pass snapshots to background executors. The users list, the loadState flag
 * (idle, loading, swiping, destroyed) and the pendingRequests counter are shared by all these
 * paths. onDestroyView sets the destroyed state before clearing anything, so late callbacks back
 * off.
 */
package app.matches.tasks;

import app.listeners.FactoryHolder;
import app.listeners.FirestoreSuccessListener;
import app.listeners.TaskRunnable;

import app.chat.handlers.ActivityTracker;
import app.chat.handlers.BackgroundTask;
import app.chat.handlers.DispatchTask;
import app.chat.handlers.FailureHandler2;

import databinding.ActivityMainBinding;

import ui.listeners.AppExecutors;

import com.google.firebase.auth.FirebaseUser;


import android.preference.PreferenceManager;

import pool.ObjectPool;

import anim.InterpolatedAnimation;

import callbacks.ArgumentHolder;

import cardevents.CardEventListener;

import androidx.viewbinding.ViewBindings;

import com.google.firebase.firestore.FieldValue;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.DecodeFormat;

import com.bumptech.glide.request.RequestOptions;


import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.Users.UsersClass;
import com.chat.chinadating.java.Circle;
import com.chat.chinadating.java.Ripple;
import com.chat.chinadating.java.cards.Cards;
import com.chat.chinadating.java.cards.CardsLayout;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// Swipe screen showing user cards; records likes and rejects and pages users from Firestore
public final class ChatController extends Fragment implements CardEventListener, ComponentCallbacks2 {

    // Firestore collection names used by this screen
    public static final String[] collectionNames = {
            "users", "loves", "nopes", "likes", "matches", "notify"
    };

    public static final String[] answerValues = {
            "yes", "no"
    };

    /**
     * Static, so every instance shares it; onDestroyView calls removeCallbacksAndMessages(null) on
     * it, which drops every queued runnable posted through it, including delayed loads.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw list of UsersClass entries whose index is the card position; the same list is passed to
     * cardPreloader and to each UsersAdapter, so clearing it empties all three views of the data.
     */
    public final ArrayList users = new ArrayList<>(10);
    /**
     * Non-null only from a successful onCreateView until onDestroyView; isViewAlive tests it, so
     * most methods do nothing while it is null.
     */
    public volatile ActivityMainBinding binding;
    public String currentUserId, displayName, location, bio;
    /**
     * Holds a swipe count and a resetAt time in epoch seconds, read with load(uid) and persisted
     * with save(); resetAt 0 means no 24-hour window has started.
     */
    public CacheEntry swipeLimit;
    /**
     * Its url field is used here as the set of user ids never to show or swipe again, instance as
     * the owner uid, header as the preferences, headers as the handler and options as the
     * scheduled flush task.
     */
    public RequestHolder excludedIds;
    public PostImageLoader cardPreloader;
    public CardsLayout cardsLayout;
    public volatile RequestManager glideRequests;
    /**
     * swipeCard picks one of these as the layout's swipe animation; all four are nulled in
     * onDestroyView.
     */
    public InterpolatedAnimation swipeRightAction, swipeLeftAction, swipeUpAction, rewindAction;
    public boolean loadingUsers, endReached, refreshPending;
    /**
     * Captured into like operations at swipe time and cleared on refresh and on view destruction.
     */
    public String filterField, filterValue;
    /**
     * Base query for paging; loadMoreUsers applies a limit and a startAfter cursor to it and does
     * nothing while it is null.
     */
    public Query userQuery;
    /**
     * -1 means no card is selected; onCardPageSelected sets it, and the swipe methods ignore any
     * value outside the users list.
     */
    public volatile int currentPosition = -1;
    /**
     * Count of outstanding requests; finishPendingRequest decrements it, posts a UsersRunnable
     * with mode 1 when it reaches zero and clamps negatives back to zero.
     */
    public final AtomicInteger pendingRequests = new AtomicInteger();
    // 0 = idle, 1 = loading, 2 = swipe in progress, 3 = view destroyed
    public final AtomicInteger loadState = new AtomicInteger(0);
    /**
     * Paging cursor; null marks the first page, which uses the larger limit and the
     * cache-then-server path.
     */
    public volatile DocumentSnapshot lastDocument;
    /**
     * These three pools are prefilled in onCreateView according to device memory and emptied by
     * reset through clear2.
     */
    public final ObjectPool mapPool = new ObjectPool(6, new FactoryHolder(14));
    public final ObjectPool listPool = new ObjectPool(3, new FactoryHolder(15));
    public final ObjectPool setPool = new ObjectPool(3, new FactoryHolder(16));
    public UsersAdapter cardAdapter;
    /**
     * Scales start-up delays: at position 4, onViewCreated waits max(100, 4*50) = 200 ms and
     * scheduleInitialLoad waits max(50, 4*25) = 100 ms.
     */
    public int viewPagerPosition = 0;
    public SharedPreferences prefs;
    public FirebaseFirestore firestore;
    /**
     * Consecutive retries for retryWithBackoff; showError and a refresh in onResume set it back to
     * zero.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);

    /**
     * The compareAndSet from 0 to 1 runs first, so only one caller claims the loading state and
     * schedules mode 2; the delay is at least 50 ms, e.g. 75 ms at pager position 3.
     */
    public static void scheduleInitialLoad(ChatController fragment) {
        if (fragment.loadState.compareAndSet(0, 1) && fragment.currentUserId != null
                && fragment.isLoadAllowed()) {
            mainHandler.postDelayed(new UsersRunnable(fragment, 2),
                    Math.max(50L, fragment.viewPagerPosition * 25L));
        }
    }

    /**
     * Full reset, dropping loaded cards as well as pooled objects.
     */
    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        reset(true);
    }

    /**
     * Levels below 60 (the ComponentCallbacks2 moderate level) are ignored; from 60 up the pools
     * and the circle image request are cleared, and from 80 (the complete level) the user list is
     * dropped as well.
     */
    @Override
    public final void onTrimMemory(int level) {
        if (level >= 60)
            reset(level >= 80);
    }

    /**
     * Inflates the layout and looks up every required child in a fixed order, keeping viewId on
     * the lookup being tried so that the first missing view is named in the thrown exception. The
     * two text views, the image view and the guideline are only checked for presence and are not
     * stored in the binding.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(2131493092, container, false);

        // Id of the view being looked up, reported when it is missing
        int viewId = 2131296459;
        Cards cards = (Cards) ViewBindings.findChildViewById(v, 2131296459);
        if (cards != null) {
            viewId = 2131296632;
            if ((TextView) ViewBindings.findChildViewById(v, 2131296632) != null) {
                viewId = 2131296633;
                Group emptyGroup = (Group) ViewBindings.findChildViewById(v, 2131296633);
                if (emptyGroup != null) {
                    viewId = 2131296634;
                    if ((ImageView) ViewBindings.findChildViewById(v, 2131296634) != null) {
                        viewId = 2131296635;
                        if ((TextView) ViewBindings.findChildViewById(v, 2131296635) != null) {
                            viewId = 2131296674;
                            if ((Guideline) ViewBindings.findChildViewById(v, 2131296674) != null) {
                                viewId = 2131296700;
                                Circle circle = (Circle) ViewBindings.findChildViewById(v, 2131296700);
                                if (circle != null) {
                                    viewId = 2131296749;
                                    Circle circle1 = (Circle) ViewBindings.findChildViewById(v, 2131296749);
                                    if (circle1 != null) {
                                        viewId = 2131296750;
                                        Circle circle2 = (Circle) ViewBindings.findChildViewById(v, 2131296750);
                                        if (circle2 != null) {
                                            viewId = 2131296751;
                                            Circle circle3 = (Circle) ViewBindings.findChildViewById(v, 2131296751);
                                            if (circle3 != null) {
                                                viewId = 2131296752;
                                                Circle circle4 = (Circle) ViewBindings.findChildViewById(v, 2131296752);
                                                if (circle4 != null) {
                                                    viewId = 2131296753;
                                                    Circle circle5 = (Circle) ViewBindings.findChildViewById(v, 2131296753);
                                                    if (circle5 != null) {
                                                        viewId = 2131297144;
                                                        Ripple ripple = (Ripple) ViewBindings.findChildViewById(v, 2131297144);
                                                        if (ripple != null) {
                                                            viewId = 2131297223;
                                                            Group contentGroup = (Group) ViewBindings.findChildViewById(v, 2131297223);
                                                            if (contentGroup != null) {
                                                                // The binding keeps the root, the card view, both
                                                                // groups, the six circles and the ripple.
                                                                ActivityMainBinding b = new ActivityMainBinding(
                                                                        (ConstraintLayout) v, cards, emptyGroup,
                                                                        circle, circle1, circle2, circle3, circle4,
                                                                        circle5, ripple, contentGroup);

                                                                // Fixed size, an eight-item view cache and a
                                                                // low-quality drawing cache for the card view.
                                                                cards.setHasFixedSize(true);
                                                                cards.setItemViewCacheSize(8);
                                                                cards.setDrawingCacheEnabled(true);
                                                                cards.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                                                                binding = b;

                                                                // With no context, the default sizes of 3 lists, 4
                                                                // maps and 2 sets stay in effect.
                                                                Context ctx = getContext();

                                                                // Pool sizes depend on the device's total memory
                                                                int pools = 3;
                                                                int maps = 4;
                                                                int sets = 2;

                                                                if (ctx != null) {
                                                                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                                                                    if (am != null) {
                                                                        ActivityManager.MemoryInfo i = new ActivityManager.MemoryInfo();
                                                                        am.getMemoryInfo(i);
                                                                        // Converts total RAM from bytes to MB. A 3072 MB
                                                                        // device takes the top tier (4 lists, 6 maps, 3
                                                                        // sets), while the middle tier leaves sets at 2.
                                                                        long memMB = i.totalMem / (1024 * 1024);

                                                                        if (memMB <= 1024) {
                                                                            pools = 2;
                                                                            maps = 2;
                                                                            sets = 1;
                                                                        } else if (memMB <= 2048) {
                                                                            pools = 3;
                                                                            maps = 4;
                                                                        } else {
                                                                            pools = 4;
                                                                            maps = 6;
                                                                            sets = 3;
                                                                        }
                                                                    }
                                                                }

                                                                // Failures while filling the pools are swallowed so
                                                                // that view creation still completes.
                                                                try {
                                                                    for (int j = 0; j < maps; j++)
                                                                        mapPool.release(new HashMap<>(8));

                                                                    for (int j = 0; j < pools; j++)
                                                                        listPool.release(new ArrayList<>(10));

                                                                    for (int j = 0; j < sets; j++)
                                                                        setPool.release(new HashSet<>(20));
                                                                } catch (Exception ignored) {}

                                                                // viewPagerPosition changes only when the container
                                                                // is a ViewPager; otherwise it keeps its previous
                                                                // value, starting at 0.
                                                                if (container instanceof ViewPager) {
                                                                    try {
                                                                        viewPagerPosition = ((ViewPager) container).getCurrentItem();
                                                                    } catch (Exception e) {
                                                                        viewPagerPosition = 0;
                                                                    }
                                                                }

                                                                // Returned only when every lookup succeeded.
                                                                return b.root;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; viewId still holds the id that failed.
        String resourceName = v.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Returns early when nobody is signed in, leaving currentUserId null so scheduleInitialLoad
     * and notifyUser do nothing. Glide is set up before cardPreloader because the preloader is
     * built with glideRequests.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;

        currentUserId = user.getUid();
        firestore = FirebaseFirestore.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        RequestManager glide = com.bumptech.glide.Glide.with(this);
        // Default options: automatic disk caching and RGB_565 decoding (2 bytes per pixel instead
        // of the 4 of ARGB_8888); lock() makes the options immutable so later requests cannot
        // change the shared defaults.
        glide.setDefaultRequestOptions((RequestOptions)
                ((RequestOptions)
                        ((RequestOptions) new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                .format(DecodeFormat.PREFER_RGB_565))
                        .lock());
        glideRequests = glide;

        swipeLimit = new CacheEntry(prefs);
        swipeLimit.load(currentUserId);

        // The exclusion set is given the preferences and the shared main handler that its flush
        // task is posted on.
        excludedIds = new RequestHolder(prefs, mainHandler);

        // The user's own id is always excluded so their own card is never swiped. Ids saved
        // earlier under "excluded_user_ids_" plus the uid are merged in, and any failure while
        // reading them is ignored.
        if (currentUserId != null) {
            excludedIds.instance = currentUserId;
            ((Set) excludedIds.url).add(currentUserId);

            if ((SharedPreferences) excludedIds.header != null && (String) excludedIds.instance != null) {
                try {
                    Set<String> saved = ((SharedPreferences) excludedIds.header).getStringSet(
                            "excluded_user_ids_" + (String) excludedIds.instance, null);
                    if (saved != null && !saved.isEmpty()) {
                        ((Set) excludedIds.url).addAll(saved);
                    }
                } catch (Exception ignored) {}
            }
        }

        // Shares the users list, so preloadImages reads the same entries the adapter shows.
        cardPreloader = new PostImageLoader(glideRequests, users);

        // Mode 0 runs on the next frame; mode 3 runs after max(100, position*50) ms, e.g. 100 ms
        // at position 0 and 150 ms at position 3.
        view.post(new UsersRunnable(this, 0));
        view.postDelayed(new UsersRunnable(this, 3), Math.max(100L, viewPagerPosition * 50L));
    }

    /**
     * The "RefreshSwipe" preference works as a one-shot flag: it is removed before the reset so
     * the next resume does not repeat it. The reset clears the list, the counters, the cursor, the
     * query and the filters, reloads the swipe limit, excludes the user's own id again and
     * schedules a mode 3 load. The foreground flag is set on every resume.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (getContext() != null) {
            if (prefs != null && prefs.contains("RefreshSwipe")) {
                prefs.edit().remove("RefreshSwipe").apply();

                users.clear();
                pendingRequests.set(0);
                loadState.set(0);
                lastDocument = null;
                cardAdapter = null;
                retryCount.set(0);
                userQuery = null;
                filterField = null;
                filterValue = null;

                swipeLimit.load(currentUserId);
                if (currentUserId != null && excludedIds != null) {
                    ((Set) excludedIds.url).add(currentUserId);
                    excludedIds.scheduleFlush();
                }

                mainHandler.postDelayed(new UsersRunnable(this, 3),
                        Math.max(50L, viewPagerPosition * 25L));
            }
        }

        ActivityTracker.instance.setForeground(true);
    }

    /**
     * Cancels the pending exclusion flush and saves the swipe count before the foreground flag is
     * cleared.
     */
    @Override
    public final void onPause() {
        super.onPause();
        stopPendingWork();
        ActivityTracker.instance.setForeground(false);
    }

    /**
     * loadState becomes 3 first, so processUsers, runInBackground and isLoadAllowed refuse work
     * from here on. reset runs while binding is still set so the circle's image request can be
     * cleared, and only then are the references dropped.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        loadState.set(3);
        stopPendingWork();

        if (excludedIds != null)
            ((Handler) excludedIds.headers).removeCallbacks((TaskRunnable) excludedIds.options);

        mainHandler.removeCallbacksAndMessages(null);
        reset(true);

        if (cardPreloader != null) {
            // Clearing the preloader's request manager makes preloadImages skip loading if
            // anything still holds the loader.
            cardPreloader.requestManager = null;
            cardPreloader = null;
        }
        if (glideRequests != null) {
            glideRequests = null;
        }

        cardAdapter = null;
        cardsLayout = null;
        binding = null;
        swipeRightAction = swipeLeftAction = swipeUpAction = rewindAction = null;
        userQuery = null;
        filterField = null;
        filterValue = null;
        currentPosition = -1;
        lastDocument = null;

        if (excludedIds != null) {
            ((Handler) excludedIds.headers).removeCallbacks((TaskRunnable) excludedIds.options);
            ((Set) excludedIds.url).clear();
        }

        currentUserId = null;
        displayName = null;
        location = null;
        bio = null;
        prefs = null;
        firestore = null;
        swipeLimit = null;
        excludedIds = null;
    }

    /**
     * Takes a list from listPool and hands it, with the snapshot, to a DispatchTask run with
     * argument 8; if execute throws, the list goes back to the pool, otherwise the task keeps it.
     */
    public final void processUsers(QuerySnapshot snap) {
        if (!isViewAlive() || loadState.get() == 3) return;

        ArrayList list = (ArrayList) listPool.acquire();
        try {
            AppExecutors.instance.execute(
                    new DispatchTask(this, list, snap, 5), 8);
        } catch (Exception ignored) {
            listPool.release(list);
        }
    }

    /**
     * Same hand-off as processUsers but with a pooled set and no liveness check; the set goes back
     * to setPool only when execute throws.
     */
    public final void processUsersAsync(QuerySnapshot usersSnapshot, QuerySnapshot excludedSnapshot,
            Runnable completion) {
        HashSet set = (HashSet) setPool.acquire();
        try {
            AppExecutors.instance.execute(
                    new BackgroundTask(this,
                            usersSnapshot,
                            set,
                            excludedSnapshot,
                            completion,
                            2),
                    5);
        } catch (Exception ignored) {
            setPool.release(set);
        }
    }

    // Preloads the cover images of the next three cards
    public final void preloadImages(int position) {
        // The loader is copied to a local before the null checks. The range stops at the list end:
        // at position 5 with 7 users, end is 7, so only 5 and 6 load.
        PostImageLoader loader = cardPreloader;
        if (loader != null) {
            RequestManager manager = loader.requestManager;
            if (manager != null) {
                int end = Math.min(position + 3, loader.users.size());
                for (; position < end; position++) {
                    UsersClass user = (UsersClass) loader.users.get(position);
                    if (user != null) {
                        String url = user.getUser_cover();
                        // Null URLs and the "cover" placeholder value are skipped, and preload
                        // failures are ignored.
                        if (url != null && !"cover".equals(url)) {
                            try {
                                manager.load(url).apply(PostImageLoader.options).preload();
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows either the cards or the empty group. With users, the layout's top and pending swipe
     * are reset, currentPosition returns to -1 until a page is selected, and a new adapter is
     * built over the same list. The ripple is stopped and hidden in both cases.
     */
    public final void refreshViews() {
        if (!isViewAlive()) return;

        boolean hasUsers = !users.isEmpty();

        binding.contentGroup.setVisibility(hasUsers ? View.VISIBLE : View.GONE);
        binding.cards.setVisibility(hasUsers ? View.VISIBLE : View.GONE);
        binding.emptyGroup.setVisibility(hasUsers ? View.GONE : View.VISIBLE);

        if(hasUsers) {
            cardsLayout.topPosition = 0;
            cardsLayout.pendingSwipe = null;
            cardsLayout.relayout();
            currentPosition = -1;

            cardAdapter = new UsersAdapter(users, this);
            binding.cards.setAdapter(cardAdapter);
            preloadImages(0);
        }

        Ripple ripple = binding.ripple;
        ripple.animating = false;
        ripple.invalidate();
        binding.ripple.setVisibility(View.GONE);
    }

    // Records a swipe on the current card: 1 rejects, 2 and 3 like
    @Override
    public final void onCardSwiped(int direction) {
        // Ignores swipes when no valid card is selected.
        if (!isViewAlive() || currentPosition < 0 || currentPosition >= users.size()) return;

        UsersClass user = (UsersClass) users.get(currentPosition);
        String targetUserId = user.getUser_uid();

        // An id already in the exclusion set is not counted or written again.
        if (targetUserId == null || ((Set) excludedIds.url).contains(targetUserId))
            return;

        // At most 100 swipes until the reset time, which is set 24 hours after the first swipe
        if (swipeLimit.resetAt != 0) {
            // resetAt is in seconds, so the current time is compared in seconds too; an expired
            // window clears both the count and the time.
            long now = System.currentTimeMillis() / 1000;
            if (swipeLimit.resetAt > 0 && now >= swipeLimit.resetAt) {
                swipeLimit.count = 0;
                swipeLimit.resetAt = 0;
            }
            // At the limit the card is still excluded and the pending count is settled, but
            // nothing is written.
            if (swipeLimit.count >= 100) {
                showLimitCountdown();
                ((Set) excludedIds.url).add(targetUserId);
                excludedIds.scheduleFlush();
                finishPendingRequest();
                return;
            }
        }
        // The first counted swipe opens a 24-hour window. The count is saved every fourth swipe
        // and at 100 (counts 4, 8, ... 96, 100), and stopPendingWork saves the rest. A direction
        // other than 1, 2 or 3 is counted but writes nothing.
        if (swipeLimit.count < 100) {
            if (swipeLimit.count == 0)
                swipeLimit.resetAt = (System.currentTimeMillis() + 86_400_000L) / 1000;
            swipeLimit.count++;
            if (swipeLimit.count >= 100 || (swipeLimit.count & 3) == 0)
                swipeLimit.save();
        }

        // Directions 2 and 3 both like. The filter values are read into locals before the
        // background work so that later changes to the fields do not affect this operation.
        if (direction == 2 || direction == 3) {
            String userId = currentUserId;
            if (userId != null) {
                ((Set) excludedIds.url).add(targetUserId);
                excludedIds.scheduleFlush();
                String field = filterField;
                String value = filterValue;
                runInBackground(new LikeOperation(this, field, value, userId, targetUserId),
                        new CommentComparator(this, targetUserId, field, value, 0));
            }
        } else if (direction == 1) {
            ((Set) excludedIds.url).add(targetUserId);
            excludedIds.scheduleFlush();
            runInBackground(new BatchWriter(this, targetUserId, 0), new UsersRunnable(this, 4));
        }
    }

    @Override
    public final void onCardPageSelected(int position) {
        // Preloads from the newly selected card onward.
        currentPosition = position;
        preloadImages(position);

        if (position >= 0 && position < users.size() && isViewAlive()) {
            // Loads more when three or fewer cards remain after this one, e.g. 10 users at
            // position 6. The compareAndSet from the observed 0 or 2 to 1 lets only one caller
            // start loading; states 1 and 3 skip.
            if (users.size() - position - 1 <= 3) {
                int loadState = this.loadState.get();
                if (loadState == 0 || loadState == 2) {
                    if (this.loadState.compareAndSet(loadState, 1))
                        loadMoreUsers();
                }
            }
        }
    }

    // Runs the operation on a background executor while the view is alive
    public final void runInBackground(ArgumentHolder operation, Runnable onComplete) {
        // After destruction nothing is queued, so onComplete never runs; the task is run with
        // argument 5.
        if (loadState.get() != 3 && isViewAlive())
            AppExecutors.instance.execute(
                    new BatchTask(this, operation, onComplete, 0),
                    5);
    }

    /**
     * Path users/{uid}/{c}, where c is one of the collection names, e.g. "likes" in notifyUser.
     */
    public final CollectionReference userSubcollection(String uid, String c) {
        return firestore.collection(collectionNames[0]).document(uid).collection(c);
    }

    public final void swipeCard(int swipeType) {
        // Blocked while the swipe limit is reached
        if (swipeLimit.resetAt != 0) {
            // Checked before the view checks, so the countdown toast can show even when no card is
            // selected.
            long now = System.currentTimeMillis() / 1000;
            if (swipeLimit.resetAt > 0 && now >= swipeLimit.resetAt) {
                swipeLimit.count = 0;
                swipeLimit.resetAt = 0;
            }
            if (swipeLimit.count >= 100) {
                showLimitCountdown();
                return;
            }
        }
        if (!isViewAlive() || currentPosition < 0 || currentPosition >= users.size()) return;
        // Only from idle: a swipe in progress or a load blocks another programmatic swipe.
        if (!loadState.compareAndSet(0, 2)) return;

        // Type 1 uses the right animation, 2 the left one, and any other value the up one.
        cardsLayout.swipeAnimation = (swipeType == 1) ?
                swipeRightAction : (swipeType == 2) ? swipeLeftAction : swipeUpAction;

        if (binding != null) {
            Cards cards = binding.cards;
            cards.scrollToCard(cards.layout.topPosition + 1);
        }

        // A mode 5 UsersRunnable follows after 500 ms.
        mainHandler.postDelayed(new UsersRunnable(this, 5), 500L);
    }

    public final void stopPendingWork() {
        // Only when the exclusion set's policy flag is set is its scheduled flush cancelled and
        // its pending state cleared; the swipe count is saved in every case.
        if (excludedIds != null && ((AtomicBoolean) excludedIds.policy).get()) {
            ((Handler) excludedIds.headers).removeCallbacks((TaskRunnable) excludedIds.options);
            excludedIds.clearPending();
        }
        if (swipeLimit != null) {
            swipeLimit.save();
        }
    }

    public final void finishPendingRequest() {
        // A negative result means more finishes than requests, so the counter is clamped back to
        // zero instead of posting.
        int remaining = pendingRequests.decrementAndGet();
        if (remaining < 0)
            pendingRequests.set(0);
        else if (remaining == 0)
            mainHandler.post(new UsersRunnable(this, 1));
    }

    /**
     * When the view is gone but not destroyed, a claimed loading state 1 drops back to 0 so a
     * later load can claim it; state 3 is never changed here.
     */
    public final boolean isLoadAllowed() {
        boolean allowed = isViewAlive() && loadState.get() != 3;
        if (!allowed && loadState.get() != 3)
            loadState.compareAndSet(1, 0);
        return allowed;
    }

    public final boolean isViewAlive() {
        return isAdded() && binding != null && !isDetached();
    }

    // Reads the current user's like document for the given user
    public final void notifyUser(String targetUserId, String msg, String rawData) {
        // Success goes to a DocumentHandler with mode 0 and failure to a MatchFailureHandler with
        // mode 0, both given the target id, message and raw data.
        if (currentUserId == null) return;

        userSubcollection(currentUserId, collectionNames[3])
                .document(targetUserId)
                .get()
                .addOnSuccessListener(new DocumentHandler(this, targetUserId, msg, rawData, 0))
                .addOnFailureListener(new MatchFailureHandler(this, targetUserId, msg, rawData, 0));
    }

    // Takes a map from the pool holding a timestamp under the given key plus the key/value pairs
    public final HashMap buildUserMap(String timestampKey, String... extraFields) {
        // The map comes from mapPool and the caller owns it, handing it back through recycleMap.
        // Keys and values alternate, and a trailing key without a value is dropped: ("ts", "name",
        // "A", "photo") gives {ts: server timestamp, name: "A"}.
        HashMap data = (HashMap) mapPool.acquire();
        try {
            data.put(timestampKey, FieldValue.serverTimestamp());
            for (int i = 0; i < extraFields.length; i += 2)
                if (i + 1 < extraFields.length) {
                    // Null values are stored as empty strings
                    data.put(extraFields[i], extraFields[i + 1] != null ? extraFields[i + 1] : "");
                }

            return data;
        } catch (Exception e) {
            // On failure the map goes back to the pool before the exception is rethrown.
            recycleMap(data);
            throw e;
        }
    }

    // Loads the given user's document
    public final void fetchUserDetails(String uid, String targetUserName, String targetUserCover) {
        // The success handler gets name, cover and uid in that order, while the failure handler
        // gets uid, name and cover.
        firestore.collection(collectionNames[0])
            .document(uid)
            .get()
            .addOnSuccessListener(new DocumentHandler(this, targetUserName, targetUserCover, uid, 1))
            .addOnFailureListener(new MatchFailureHandler(this, uid, targetUserName, targetUserCover, 1));
    }

    /**
     * Null maps are ignored, so callers can pass a map that was never acquired.
     */
    public final void recycleMap(HashMap data) {
        if (data != null) {
            mapPool.release(data);
        }
    }

    /**
     * The toast needs a live view, but loadState and retryCount are always set back to 0, so a new
     * load can claim the loading state.
     */
    public final void showError(String msg) {
        if (isViewAlive() && isViewAlive() && getContext() != null)
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        loadState.set(0);
        retryCount.set(0);
    }

    /**
     * Cancels the Glide request on the first circle view and empties all three pools, ignoring
     * errors. A full reset also clears the users, notifies the adapter and zeroes pendingRequests.
     */
    public final void reset(boolean full) {
        if (cardPreloader != null && binding != null) {
            PostImageLoader loader = cardPreloader;
            Circle ring = binding.circle;
            RequestManager manager = loader.requestManager;
            if (manager != null) {
                manager.clear(ring);
            }
        }

        try {
            mapPool.clear2();
            listPool.clear2();
            setPool.clear2();
        } catch (Exception ignored) {
        }

        if (full) {
            users.clear();
            if (cardAdapter != null)
                cardAdapter.notifyDataSetChanged();
            pendingRequests.set(0);
        }
    }

    // Retries up to three times with a doubling delay capped at five seconds
    public final void retryWithBackoff(String message, Runnable retry) {
        // Retries 1, 2 and 3 wait 1, 2 and 4 seconds; the fourth call shows the error instead, and
        // showError sets the counter back to zero.
        int currentRetries = retryCount.incrementAndGet();

        if (currentRetries <= 3) {
            long delay = Math.min((1L << (currentRetries - 1)) * 1000L, 5000L);
            mainHandler.postDelayed(retry, delay);
        } else {
            showError(message);
        }
    }

    public final void loadMoreUsers() {
        if (!isLoadAllowed() || userQuery == null) return;

        // The first page asks for 10 plus the number of excluded ids, capped at 100, so enough
        // users remain after excluded ones are removed: 25 excluded gives 35 and 95 gives 100.
        // Later pages ask for 10.
        int limit = (lastDocument == null) ? Math.min(
                10 + (excludedIds != null ? ((Set) excludedIds.url).size() : 0), 100) : 10;

        Query query = userQuery.limit(limit);

        if (lastDocument != null) {
            try {
                // A rejected cursor restarts paging from the first result with the same limit,
                // still on the server-only path chosen above.
                query = query.startAfter(lastDocument);
            } catch (IllegalArgumentException e) {
                lastDocument = null;
                query = userQuery.limit(limit);
            }

            query.get()
                    .addOnSuccessListener(new QueryResultHandler(this, 1))
                    .addOnFailureListener(new QueryFailureHandler(this, 2));
        } else {
            // Both reads start at once. The cache result goes to FirestoreSuccessListener, which
            // also gets the server task and the consumer, and a cache failure goes to
            // FailureHandler2 with the same server task and consumer.
            Task<QuerySnapshot> cacheTask = query.get(Source.CACHE);
            Task<QuerySnapshot> serverTask = query.get();
            SnapshotConsumer consumerTask = new SnapshotConsumer(this, 1);
            cacheTask
                    .addOnSuccessListener(
                            new FirestoreSuccessListener(
                                    this, consumerTask, serverTask, "Failed to load users"))
                    .addOnFailureListener(
                            new FailureHandler2(1, "Failed to load users", this, serverTask, consumerTask));
        }
    }

    // Shows how long until the swipe limit resets
    public final void showLimitCountdown() {
        if (!isViewAlive() || getContext() == null) return;
        Context context = getContext();
        // resetAt is in seconds, so it is turned into milliseconds before subtracting. 5,400,000
        // ms left shows "1h 30m", 1,800,000 ms shows "30m", and an expired window shows "0m".
        long remaining = swipeLimit.resetAt * 1000L - System.currentTimeMillis();
        String timeStr;
        if (remaining <= 0L) {
            timeStr = "0m";
        } else {
            int h = (int) (remaining / 3_600_000L);
            int m = (int) (remaining % 3_600_000L / 60_000L);
            timeStr = h > 0 ? h + "h " + m + "m" : m + "m";
        }
        // The time string fills the placeholder of the string resource.
        Toast.makeText(context, getString(2131887006, timeStr), Toast.LENGTH_SHORT).show();
    }
}
