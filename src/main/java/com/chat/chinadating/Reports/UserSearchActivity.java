/*
 * Admin screen for searching users. onCreate checks that a user is signed in and that AdminCache
 * allows access, binds the layout, configures the toolbar and status bar, and wires a vertical
 * RecyclerView to a UserListAdapter over a shared users list. Searches run as Firestore equality
 * queries on the "users" collection, and CompleteHandler receives the results. Row images load
 * through Glide, but only while the resumed flag is set. onPause and onResume pause and resume
 * Glide to match. onDestroy, onTrimMemory and onLowMemory release caches and views.
 */
package com.chat.chinadating.Reports;

import app.listeners.AdminCache;
import app.listeners.CheckedChangeHandler;
import app.listeners.CompleteHandler;
import app.listeners.ImageLoadCallback;
import app.listeners.UserListAdapter;
import app.listeners.UserSearchClickListener;

/* Library code (imports used only by the library code below): out of the build, see README.
import B1.c0;
*/
import androidx.appcompat.app.ActionBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import androidx.viewbinding.ViewBindings;

import popup.MessagePopup;
import popup.UserSearchBinding;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UserSearchActivity extends AppCompatActivity implements DefaultLifecycleObserver {
    /**
     * The options are shared by every row image: each image is decoded at 120x120 and cached with
     * Glide's automatic disk strategy. lock() makes the options immutable, so later apply calls
     * cannot change them.
     */
    public static final RequestOptions REQUEST_OPTIONS = new RequestOptions()
            .override(120, 120).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).lock();

    /**
     * An LRU map limited to 50 entries. It is emptied on destroy, on low memory and on complete
     * trim.
     */
    public final LruCache<String, String> thumbnailCache = new LruCache<>(50);

    public UserListAdapter adapter;
    public FirebaseFirestore firestore;
    public ArrayList users;
    public UserSearchBinding binding;
    public com.bumptech.glide.RequestManager glideManager;

    /**
     * resumed stops new image loads while the screen is not in the foreground, and destroyed stops
     * toasts after teardown.
     */
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final AtomicBoolean searchPending = new AtomicBoolean(false);

    /**
     * A value counts as a placeholder when it is null, empty, one of the literals "thumb", "image"
     * or "/image", or shorter than 10 characters. For example, "a.png" has 5 characters and counts
     * as a placeholder.
     */
    public static boolean isPlaceholderUrl(String tag) {
        return tag == null || tag.isEmpty() || tag.equals("thumb") || tag.equals("image")
                || tag.equals("/image") || tag.length() < 10;
    }

    public final void loadImage(String url, ImageView view) {
        // If the URL is empty or the screen is paused, the view is left unchanged and keeps
        // whatever image it already shows.
        if (TextUtils.isEmpty(url) || !resumed.get()) {
            return;
        }

        // Placeholder values get the default drawable right away, with no request to Glide.
        if (isPlaceholderUrl(url)) {
            view.setImageResource(2131231076);
            return;
        }

        // The same drawable serves as the placeholder, the error image, and the fallback when the
        // request throws. The 2000 ms timeout bounds slow fetches, and ImageLoadCallback gets the
        // view for the result.
        try {
            glideManager.load(url)
                    .apply(REQUEST_OPTIONS)
                    .placeholder(2131231076)
                    .error(2131231076)
                    .timeout(2000)
                    .skipMemoryCache(false)
                    .listener(new ImageLoadCallback(this, view, 0))
                    .into(view);
        } catch (Exception e) {
            view.setImageResource(2131231076);
        }
    }

    /**
     * An exact-match query on a single field. The field name is also passed to CompleteHandler,
     * which handles the result asynchronously.
     */
    public final void queryUsersByField(String field, String value) {
        firestore.collection("users")
                .whereEqualTo(field, value)
                .get()
                .addOnCompleteListener(new CompleteHandler(0, this, field));
    }

    /**
     * The check guards against toasts from async callbacks that arrive after the activity has
     * started finishing or has been destroyed.
     */
    public final void showToast(String message) {
        if (!isFinishing() && !destroyed.get()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    // Lifecycle observer callbacks (no-op)
    @Override
    public final void onCreate(LifecycleOwner owner) {}

    @Override
    public final void onResume(LifecycleOwner owner) {}

    @Override
    public final void onPause(LifecycleOwner owner) {}

    @Override
    public final void onStart(LifecycleOwner owner) {}

    @Override
    public final void onStop(LifecycleOwner owner) {}

    @Override
    public final void onDestroy(LifecycleOwner owner) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both access checks finish the activity before any view is created, so the fields stay
        // null on those paths.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            finish();
            return;
        }

        if (!AdminCache.isAllowed(this)) {
            finish();
            return;
        }

        // Bind the layout's views; the first missing one is reported by its resource name
        View root = getLayoutInflater().inflate(2131492911, null, false);
        // The two LinearLayouts and the four RadioButtons are only checked for presence; they are
        // not kept in the binding.
        int viewId;
        UserSearchBinding views = null;
        lookup:
        {
            viewId = 2131296445;
            Button button = (Button) ViewBindings.findChildViewById(root, viewId);
            if (button == null) {
                break lookup;
            }
            viewId = 2131296613;
            EditText text = (EditText) ViewBindings.findChildViewById(root, viewId);
            if (text == null) {
                break lookup;
            }
            viewId = 2131296622;
            EditText text1 = (EditText) ViewBindings.findChildViewById(root, viewId);
            if (text1 == null) {
                break lookup;
            }
            viewId = 2131296810;
            if ((LinearLayout) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131296811;
            if ((LinearLayout) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131297066;
            ProgressBar bar = (ProgressBar) ViewBindings.findChildViewById(root, viewId);
            if (bar == null) {
                break lookup;
            }
            viewId = 2131297074;
            if ((RadioButton) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131297078;
            if ((RadioButton) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131297092;
            if ((RadioButton) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131297106;
            if ((RadioButton) ViewBindings.findChildViewById(root, viewId) == null) {
                break lookup;
            }
            viewId = 2131297110;
            RadioGroup group = (RadioGroup) ViewBindings.findChildViewById(root, viewId);
            if (group == null) {
                break lookup;
            }
            viewId = 2131297126;
            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(root, viewId);
            if (recyclerView == null) {
                break lookup;
            }
            viewId = 2131297550;
            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(root, viewId);
            if (toolbar == null) {
                break lookup;
            }
            ConstraintLayout layout = (ConstraintLayout) root;
            views = new UserSearchBinding(layout, button, text, text1, bar, group, recyclerView, toolbar);
        }
        // views stays null only when the block was left early, and viewId then holds the id that
        // failed.
        if (views == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
        }
        binding = views;
        setContentView(root);

        // The activity registers itself as a lifecycle observer; the observer callbacks above do
        // nothing.
        glideManager = Glide.with(this);
        getLifecycle().addObserver(this);
        firestore = FirebaseFirestore.getInstance();

        setSupportActionBar((MaterialToolbar) binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Search Users");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }

        // Setup window insets
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
        View decorView = window.getDecorView();
        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
        c0 windowInsets = new c0(decorView);
        */
        View windowInsets = decorView;

        WindowInsetsControllerCompat insetsController;
        // Each SDK branch builds the same compat controller from the window and its decor view.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController wic = window.getInsetsController();
            WindowInsetsControllerCompat api30 = new WindowInsetsControllerCompat(window, windowInsets);
            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
            api30.c = window;
            */
            insetsController = api30;
        } else if (Build.VERSION.SDK_INT >= 26) {
            insetsController = new WindowInsetsControllerCompat(window, windowInsets);
        } else if (Build.VERSION.SDK_INT >= 23) {
            insetsController = new WindowInsetsControllerCompat(window, windowInsets);
        } else {
            insetsController = new WindowInsetsControllerCompat(window, windowInsets);
        }
        // Dark status-bar icons keep them readable on the white status bar set above.
        insetsController.setAppearanceLightStatusBars(true);

        if (binding != null) {
            // The adapter holds this same list instance, so later changes to users are what the
            // adapter displays.
            users = new ArrayList<>();
            adapter = new UserListAdapter(users, firestore, this);

            // Orientation 1 is vertical, and the layout is not reversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
            ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
            ((RecyclerView) binding.recyclerView).setAdapter(adapter);
            ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
            ((RecyclerView) binding.recyclerView).setItemAnimator(null);
        }

        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new UserSearchClickListener(this, 0));
        ((Button) binding.button).setOnClickListener(new UserSearchClickListener(this, 1));
        ((RadioGroup) binding.group).setOnCheckedChangeListener(new CheckedChangeHandler(this, 0));

        // Memory-based RecyclerView cache sizing
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes; dividing it gives whole megabytes.
            long totalMemMB = mi.totalMem / (1024 * 1024);
            int multiplier;
            if (totalMemMB <= 512) {
                multiplier = 2;
            } else if (totalMemMB <= 1024) {
                multiplier = 3;
            } else {
                multiplier = 4;
            }
            // Up to 512 MB gives 100 cached views, and up to 1024 MB gives 150. Above that, 4 × 50
            // = 200 is capped to 150. For example, a 3072 MB device gets 150. If the
            // ActivityManager is unavailable, the cache size falls back to 20.
            int cacheSize = Math.min(50 * multiplier, 150);
            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(cacheSize);
        } else {
            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(20);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) binding.recyclerView)
                .getLayoutManager();
        if (layoutManager != null) {
            // The cast is to LinearLayoutManager because that is the type set above; the null
            // check covers the case where no manager is attached.
            layoutManager.setInitialPrefetchItemCount(10);
        }
    }

    @Override
    public final void onDestroy() {
        // The flags are set first, so showToast and loadImage refuse work from callbacks that
        // arrive during teardown.
        destroyed.set(true);
        resumed.set(false);
        getLifecycle().removeObserver(this);

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            // The adapter and layout manager are detached before the binding reference is dropped,
            // which releases the views the list holds. The remaining fields are then nulled, and
            // super.onDestroy runs last.
            binding = null;
        }

        adapter = null;
        firestore = null;
        glideManager = null;
        users = null;
        thumbnailCache.evictAll();

        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // New image loads are allowed only after the flag is set, and requests Glide paused
        // earlier restart.
        resumed.set(true);
        if (glideManager != null) {
            glideManager.resumeRequests();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is cleared so that loadImage ignores new requests, and Glide holds pending
        // requests until the screen resumes.
        resumed.set(false);
        if (glideManager != null) {
            glideManager.pauseRequests();
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Levels are the ComponentCallbacks2 constants: 60 is TRIM_MEMORY_MODERATE and 80 is
        // TRIM_MEMORY_COMPLETE. At 60 only the list is redrawn; at 80 the thumbnail cache is also
        // cleared and a GC is requested.
        if (level >= 60) {
            if (level >= 80) {
                thumbnailCache.evictAll();
                System.gc();
            }
            if (binding != null) {
                ((RecyclerView) binding.recyclerView).invalidate();
            }
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // The thumbnail cache is cleared and then every row is rebound. For example, 12 users
        // rebind positions 0 to 11 with no payload.
        thumbnailCache.evictAll();

        if (adapter != null && users != null) {
            int size = users.size();
            if (size > 0) {
                adapter.notifyItemRangeChanged(0, size, null);
            }
        }
    }
}
