/*
 * Shows an admin view of another user's chats: a toolbar, a pull-to-refresh list and an
 * empty-state panel, fed by a live Firestore query. onCreate binds the views, requires a target
 * user id from the intent and a signed-in user, sets up Glide and the list, shows the refresh
 * spinner and hands the next setup step to a background executor. subscribeChats and
 * unsubscribeChats guard the single snapshot listener with the listening flag; onPause drops the
 * listener and onResume may restore it. Retries, throttled messages and the end-of-refresh
 * highlight all go through mainHandler, and onDestroy removes everything still queued there.
 */
package com.chat.chinadating.Reports;

import app.chat.handlers.AccountBinding;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.animation.ValueAnimator;
import android.content.ComponentCallbacks2;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;

import androidx.viewbinding.ViewBindings;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.binding.AdminChatViewBinding;
import bindings.ActivityCommentsBinding;
import com.google.firebase.auth.FirebaseUser;
import app.chat.PostImageLoader;
import admin.AdminChatAdapter;
import app.listeners.AdminChatViewRunnable;
import app.listeners.AdminChatViewCallback;
import app.listeners.ActivityColorAnimatorListener;
import app.listeners.SnapshotListener;
import app.listeners.UiTaskRunner;
import ui.listeners.AppExecutors;
import views.ViewFinder;
import androidx.recyclerview.widget.LinearLayoutManager;

public final class AdminChatViewActivity extends AppCompatActivity implements ComponentCallbacks2 {

    /**
     * Shared by every instance; RGB_565 stores 2 bytes per pixel instead of 4, and lock() makes
     * the options immutable so later calls can't alter them.
     */
    public static final RequestOptions defaultRequestOptions =
            new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .lock();

    // ===== Core Components =====
    public AdminChatViewBinding binding;
    public AdminChatAdapter chatAdapter;

    public RequestManager requestManager;

    public FirebaseUser currentUser;
    public FirebaseFirestore firestore;
    public String targetUserId;
    public PostImageLoader memoryCache;
    public ValueAnimator highlightAnimator;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * finishRefresh removes this exact instance from the handler queue.
     */
    public final AdminChatViewRunnable retryRunnable = new AdminChatViewRunnable(this, 2);

    /**
     * Counts retry attempts; scheduleRetry stops scheduling once this passes 3.
     */
    public final AtomicInteger retryCount = new AtomicInteger(0);
    private static final int MAX_RETRY_COUNT = 3;
    private static final long RETRY_DELAY_BASE = 1000L;
    public ListenerRegistration chatsListener;
    /**
     * Once true, showMessage drops every message; it is atomic because handler and listener
     * callbacks also read it.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * True while a snapshot listener is registered or being registered; the compareAndSet in
     * subscribeChats lets only one caller proceed.
     */
    public final AtomicBoolean listening = new AtomicBoolean(false);


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492893, null, false);

        // Bind the required child views; report the first one that is missing
        int missingId = 2131296480;
        // missingId always holds the id of the lookup about to run, so when a lookup returns null
        // the exception below names exactly that view; binding is set only once all four views
        // exist.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, 2131296480);
        if (swipeRefreshLayout != null) {
            missingId = 2131296840;
            LinearLayout emptyViewContainer = (LinearLayout) ViewBindings.findChildViewById(view, 2131296840);
            if (emptyViewContainer != null) {
                missingId = 2131297123;
                RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, 2131297123);
                if (list != null) {
                    missingId = 2131297530;
                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(view, 2131297530);
                    if (toolbar != null) {
                        LinearLayout root = (LinearLayout) view;
                        binding = new AdminChatViewBinding(root, swipeRefreshLayout, emptyViewContainer, list, toolbar);
                        setContentView(root);
                    }
                }
            }
        }
        if (binding == null) {
            // Failing here is required because all later code dereferences the views held by
            // binding.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }

        targetUserId = getIntent().getStringExtra("target_user_id");
        // Without a target the query path in subscribeChats can't be built, so the screen closes
        // before any setup.
        if (targetUserId == null) {
            finish();
            return;
        }
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null) {
            finish();
            return;
        }

        firestore = FirebaseFirestore.getInstance();


        // Initialize Glide
        try {
            // If applying the shared defaults throws, a plain request manager is used instead; if
            // that also fails, requestManager stays null and the null checks in onResume, onPause
            // and onTrimMemory skip it.
            RequestManager manager = Glide.with(this);
            manager.applyDefaultRequestOptions(defaultRequestOptions);
            requestManager = manager;
        } catch (Exception e) {
            try {
                requestManager = Glide.with(this);
            } catch (Exception ignored) {}
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));

        Window window = getWindow();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        AccountBinding controller = new AccountBinding(getWindow().getDecorView());
        */
        View controller = getWindow().getDecorView();
        int sdk = Build.VERSION.SDK_INT;
        WindowInsetsControllerCompat insetsController;
        // Every branch builds the same compat controller, which turns the status bar icons dark so
        // they stay visible on the white bar.
        if (sdk >= 30) {
            WindowInsetsController platformController = window.getInsetsController();
            WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, controller);
            insetsController = api30Controller;
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30Controller.window = window;
            */
        } else {
            insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, controller)
                    : sdk >= 23 ? new WindowInsetsControllerCompat(window, controller)
                    : new WindowInsetsControllerCompat(window, controller);
        }
        insetsController.setAppearanceLightStatusBars(true);


        setSupportActionBar((Toolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("User Chats - Admin");
        }


        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed; below, up to 20 off-screen
        // item views are kept for reuse and item animations are turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);

        ((RecyclerView) binding.list).setLayoutManager(layoutManager);
        ((RecyclerView) binding.list).setHasFixedSize(true);
        ((RecyclerView) binding.list).setItemViewCacheSize(20);
        ((RecyclerView) binding.list).setItemAnimator(null); // no item change animations

        // Swipe refresh
        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setOnRefreshListener(new AdminChatViewCallback(this));

        // Initially show loading
        ((LinearLayout) binding.emptyViewContainer).setVisibility(View.GONE);
        ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(true);

        // First listener setup
        AppExecutors.instance.execute(new AdminChatViewRunnable(this, 3), 2);
    }

    public final void subscribeChats() {
        // Nothing is subscribed while memoryCache is null.
        if (memoryCache == null) return;
        // Sets listening before registering, so a second caller returns here instead of adding a
        // duplicate listener.
        if (!listening.compareAndSet(false, true)) return;

        // Any stale registration is removed first, so two listeners never feed the same screen.
        if (chatsListener != null) {
            try { chatsListener.remove(); } catch (Exception ignored) {}
            chatsListener = null;
        }

        try {
            // Listens to at most 5 documents of the target user's chats subcollection; each
            // snapshot event goes to SnapshotListener.
            chatsListener = firestore.collection("users")
                    .document(targetUserId)
                    .collection("chats")
                    .limit(5)
                    .addSnapshotListener(new SnapshotListener(this, 0));
        } catch (Exception e) {
            // Resets the flag so a later call can try to subscribe again.
            listening.set(false);
        }
    }

    public final void unsubscribeChats() {
        // The flag is cleared first, so onResume sees the screen as unsubscribed even if remove
        // throws.
        listening.set(false);
        if (chatsListener != null) {
            try { chatsListener.remove(); } catch (Exception ignored) {}
        }
        chatsListener = null;
    }



    // Throttled message display
    public volatile long lastToastTime = 0L;
    private static final long TOAST_THROTTLE_MS = 350;

    public final void showMessage(String message) {
        // Null messages and calls made after destruction are dropped before the throttle time is
        // touched.
        if (destroyed.get() || message == null) return;

        long now = System.currentTimeMillis();
        // Only a shown message moves lastToastTime: after one shown at 1000 ms, a call at 1200 is
        // dropped and one at 1400 is shown, since 400 is at least 350.
        if (now - lastToastTime < TOAST_THROTTLE_MS) return;
        lastToastTime = now;

        // Posted to the main looper, so callers on any thread can use this.
        mainHandler.post(new UiTaskRunner(0, this, message));
    }



    // Retry with a linearly growing delay
    public final void scheduleRetry() {
        // Attempts 1, 2 and 3 wait 1000, 2000 and 3000 ms; the fourth call shows the message
        // instead of retrying.
        final int attempt = retryCount.incrementAndGet();
        if (attempt <= MAX_RETRY_COUNT) {
            long delay = RETRY_DELAY_BASE * attempt; // 1s, 2s, 3s
            // A new runnable is posted each time, a different object from retryRunnable.
            mainHandler.postDelayed(new AdminChatViewRunnable(this, 0), delay);
        } else {
            showMessage("Network connectivity issues");
        }
    }


    public final void finishRefresh() {
        refreshing = false;
        // Removes only queued posts of the retryRunnable object itself.
        mainHandler.removeCallbacks(retryRunnable);

        if (binding != null) {
            ((SwipeRefreshLayout) binding.swipeRefreshLayout).setRefreshing(false);

            // highlight animation
            if (highlightAnimator != null) {
                // The previous fade is cancelled so two animators never drive the listener at
                // once.
                highlightAnimator.cancel();
            }
            // Fades between two fixed ARGB colors over 1000 ms, passing each frame to
            // ActivityColorAnimatorListener.
            highlightAnimator = ValueAnimator.ofArgb(
                    Color.parseColor("#107BC863"),
                    Color.parseColor("#00FFFFFF")
            );
            highlightAnimator.addUpdateListener(new ActivityColorAnimatorListener(this, 0));
            highlightAnimator.setDuration(1000);
            highlightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            highlightAnimator.start();
        }
    }

    public final AdminChatViewCallback refreshListener = new AdminChatViewCallback(this);

    public boolean refreshing = false;

    public final void updateEmptyState() {
        if (binding != null && chatAdapter != null) {
            // Reads the adapter's items list directly: zero items shows the empty panel and hides
            // the list, and any other count does the reverse.
            int itemCount = chatAdapter.items.size();
            boolean isEmpty = itemCount == 0;

            ((LinearLayout) binding.emptyViewContainer).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            ((RecyclerView) binding.list).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (requestManager != null) requestManager.resumeRequests();
        // Resubscribes only when no listener is active, memoryCache exists and shouldResubscribe
        // is true; shouldResubscribe starts false.
        if (!listening.get() && memoryCache != null && shouldResubscribe) {
            subscribeChats();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (requestManager != null) requestManager.pauseRequests();
        if (chatAdapter != null) {
            // The adapter is marked inactive and its tracker cleared before the listener is
            // removed.
            chatAdapter.active = false;
            chatAdapter.tracker.clear();
        }
        // Drops the snapshot listener, so no updates arrive while the screen is paused.
        unsubscribeChats();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Set first, so messages raised during teardown are ignored.
        destroyed.set(true);
        // A null token removes every pending callback and message, including scheduled retries and
        // queued messages.
        mainHandler.removeCallbacksAndMessages(null);

        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightAnimator = null;
        }

        // The refresh listener and the list adapter are detached from the views before binding is
        // dropped.
        if (binding != null) {
            ((SwipeRefreshLayout) binding.swipeRefreshLayout).setOnRefreshListener(null);
            ((RecyclerView) binding.list).setAdapter(null);
            binding = null;
        }

        if (chatAdapter != null) {
            chatAdapter.active = false;
            chatAdapter.tracker.clear();
            chatAdapter = null;
        }

        // onPause also calls this; when the listener is already gone it only clears the flag and
        // the field.
        unsubscribeChats();

        if (memoryCache != null) {
            memoryCache.clearCache();
            memoryCache = null;
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (memoryCache != null) {
            // Low memory always passes true, the same value the higher trim levels pass.
            memoryCache.setCacheActive(true);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (memoryCache != null) {
            // TRIM_MEMORY_RUNNING_LOW is 10, so UI_HIDDEN (20) passes true and RUNNING_MODERATE
            // (5) passes false.
            boolean clear = level >= TRIM_MEMORY_RUNNING_LOW;
            memoryCache.setCacheActive(clear);
        }

        // TRIM_MEMORY_MODERATE is 60, so BACKGROUND (40) leaves Glide alone while MODERATE (60)
        // and COMPLETE (80) trim it.
        if (level >= TRIM_MEMORY_MODERATE && requestManager != null) {

            Glide.get(this).trimMemory(level);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the back dispatcher, so registered back callbacks
        // run just as they do for the back key.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /**
     * Checked only in onResume.
     */
    public boolean shouldResubscribe = false;
}
