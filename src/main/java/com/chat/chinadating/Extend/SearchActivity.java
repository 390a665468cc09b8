/*
 * Runs a user search screen backed by Firestore. onCreate inflates the layout, fails fast if a
 * required view is missing, fills a ScreenBinding, styles the toolbar and status bar, wires the
 * list, buttons and view caches, then reads the signed-in user's document. A search queries the
 * "users" collection for one field value and passes the result to a completion listener. The
 * atomic resumed and destroyed flags gate image loads, toasts and loading UI. userList is shared
 * with the adapter and changed under its own monitor, and onDestroy sets the flags before it
 * releases views and services.
 */
package com.chat.chinadating.Extend;

import H1.ScreenBinding;

import com.bumptech.glide.load.engine.DiskCacheStrategy;


import com.bumptech.glide.request.RequestOptions;


/* Library code (imports used only by the library code below): out of the build, see README.
import B1.AccountBinding;
*/
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;

import app.listeners.FirestoreResultHandler;
import app.listeners.ImageLoadCallback;

import app.tasks.SearchSubmitListener;
import app.tasks.UserListAdapter;


import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chat.chinadating.R;
import com.chat.chinadating.Users.UsersClass;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.j_2;

import com.google.firebase.auth.FirebaseUser;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.ActionBar;
import androidx.viewbinding.ViewBindings;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity registers itself as its own lifecycle observer, but its DefaultLifecycleObserver
 * callbacks are empty, so all lifecycle work happens in the Activity overrides.
 */
public final class SearchActivity extends AppCompatActivity implements DefaultLifecycleObserver {

    public FirebaseFirestore firestore;
    public ScreenBinding binding;
    public SharedPreferences prefs;
    public RequestManager glide;


    /**
     * Guards only the read-then-write of the "count" preference in incrementCount, so two callers
     * cannot read the same value and lose an increment.
     */
    public final Object lock = new Object();
    public volatile boolean isPremium = false;


    /**
     * The adapter is built on this same list, so changes go through synchronized (userList) and
     * are followed by a matching adapter notification.
     */
    public final ArrayList<UsersClass> userList = new ArrayList<>();
    public UserListAdapter adapter;
    /**
     * This class only ever sets the flag to false, which happens when nobody is signed in.
     */
    public volatile boolean userLoaded = false;


    /**
     * Sized by entry count, so it holds at most 50 uid-to-URL pairs. It is emptied on
     * TRIM_MEMORY_COMPLETE, in onLowMemory and in onDestroy.
     */
    public final LruCache<String, String> imageCache = new LruCache<>(50);


    /**
     * True only between onResume and onPause, and loadImage shows the default drawable while it is
     * false.
     */
    public final AtomicBoolean resumed = new AtomicBoolean(false);
    /**
     * Set first in onDestroy and never cleared, so late callbacks can tell the screen is gone.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * In this class it is only cleared, when searchUsers cannot issue a query.
     */
    public final AtomicBoolean searching = new AtomicBoolean(false);

    /**
     * Thumbnails are decoded at 120x120 and circle-cropped, and Glide picks the disk cache
     * strategy per source.
     */
    public static final RequestOptions THUMB_OPTIONS = new RequestOptions()
            .override(120, 120)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .circleCrop()
            .skipMemoryCache(false);

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(2131492905, null, false);
        Button button = (Button) requireView(root, 2131296445);
        EditText input = (EditText) requireView(root, 2131296622);
        // These lookups keep no reference; they only make onCreate throw if the layout lacks one
        // of these views.
        requireView(root, 2131296810);
        requireView(root, 2131296811);
        ProgressBar progressBar = (ProgressBar) requireView(root, 2131297066);
        requireView(root, 2131297078);
        requireView(root, 2131297091);
        requireView(root, 2131297092);
        RadioGroup radioGroup = (RadioGroup) requireView(root, 2131297110);
        RecyclerView recyclerView = (RecyclerView) requireView(root, 2131297126);
        MaterialToolbar toolbar = (MaterialToolbar) requireView(root, 2131297550);

        ConstraintLayout layout = (ConstraintLayout) root;
        ScreenBinding views = new ScreenBinding();
        views.button = button;
        views.input = input;
        views.progressBar = progressBar;
        views.radioGroup = radioGroup;
        views.recyclerView = recyclerView;
        views.toolbar = toolbar;
        binding = views;
        // The binding is assigned before setContentView, so the setup calls below can reach the
        // views through it.
        setContentView(layout);


        glide = Glide.with(this);


        getLifecycle().addObserver(this);


        prefs = getSharedPreferences("search_prefs", MODE_PRIVATE);


        firestore = FirebaseFirestore.getInstance();


        if (binding != null) {
            setSupportActionBar((MaterialToolbar) binding.toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.search);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.show();
            }


            Window window = getWindow();
            // White status bar paired with setAppearanceLightStatusBars(true) at the end, so the
            // status bar icons are drawn dark and stay readable.
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
            View decorView = window.getDecorView();
            /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
            AccountBinding keyboardController = new AccountBinding(decorView);
            */
            View keyboardController = (decorView);
            int sdk = Build.VERSION.SDK_INT;
            WindowInsetsControllerCompat insetsController;
            // Pick the insets controller implementation for the running API level
            if (sdk >= 30) {
                WindowInsetsController platformController = window.getInsetsController();
                WindowInsetsControllerCompat api30Controller = new WindowInsetsControllerCompat(window, keyboardController);
                insetsController = api30Controller;
                /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                api30Controller.window = window;
                */
            } else {
                insetsController = sdk >= 26 ? new WindowInsetsControllerCompat(window, keyboardController)
                        : sdk >= 23 ? new WindowInsetsControllerCompat(window, keyboardController)
                        : new WindowInsetsControllerCompat(window, keyboardController);
            }
            insetsController.setAppearanceLightStatusBars(true);
        }


        // setupRecyclerView must run first: the two calls after it use the RecyclerView, and
        // setupOptimizedScrolling reads the layout manager that setupRecyclerView installs.
        setupRecyclerView();
        setupClickListeners();
        setupMemoryOptimization();
        setupOptimizedScrolling();


        // Runs last because it uses firestore without a null check, and firestore is assigned
        // above.
        loadUserDataAsync();
    }

    /**
     * Searches the whole inflated tree. A missing id throws a NullPointerException naming the
     * resource, instead of a null being returned.
     */
    private static View requireView(View root, int id) {
        View child = ViewBindings.findChildViewById(root, id);
        if (child == null) {
            String message = "Missing required view with ID: ".concat(root.getResources().getResourceName(id));
            throw new NullPointerException(message);
        }
        return child;
    }


    /**
     * Prefers the full image URL and falls back to the thumbnail when the image is blank or a
     * placeholder. For example, image "/image" with a 30-character thumb URL stores the thumb. If
     * both are unusable, or the uid is blank, nothing is written and any earlier entry for that
     * uid stays.
     */
    public final void cacheUser(UsersClass user) {
        if (isBlank(user.getUser_uid())) return;
        

        String imageUrl = user.getUser_image();
        if (isBlank(imageUrl) || isPlaceholder(imageUrl)) {

            String thumbUrl = user.getUser_thumb();
            if (!isBlank(thumbUrl) && !isPlaceholder(thumbUrl)) {
                imageCache.put(user.getUser_uid(), thumbUrl);
            }
        } else {
            imageCache.put(user.getUser_uid(), imageUrl);
        }
    }

    public final void clearList() {
        // Returns early before setupRecyclerView has made an adapter and after onDestroy has
        // nulled it.
        if (userList == null || adapter == null) return;
        
        synchronized (userList) {
            int size = userList.size();
            userList.clear();
            // Only the removed range is announced, and an already empty list sends no
            // notification.
            if (size > 0) adapter.notifyItemRangeRemoved(0, size);
        }
    }

    public static boolean isBlank(String str) {
        // Strings of only whitespace count as blank.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isPlaceholder(String url) {
        // Any value shorter than 10 characters counts as a placeholder, so a 7-character "a/b.png"
        // is rejected too.
        return url == null || url.isEmpty() || 
               url.equals("thumb") || url.equals("image") || 
               url.equals("/image") || url.length() < 10;
    }

    public final void incrementCount() {
        synchronized (lock) {
            try {
                // prefs is null after onDestroy; the resulting NullPointerException is caught
                // below, so the count simply does not advance.
                int count = prefs.getInt("count", 0);
                // apply() updates the in-memory value at once and writes to disk later, so the
                // next read under the lock already sees the increment.
                prefs.edit().putInt("count", count + 1).apply();
            } catch (Exception e) {
                // Ignore SharedPreferences errors
            }
        }
    }

    public final void loadImage(String url, ImageView imageView) {
        // The default drawable is shown while the screen is paused, finishing or destroyed, so no
        // new Glide request starts then.
        if (isBlank(url) || !resumed.get() || destroyed.get() || isFinishing()) {
            imageView.setImageResource(R.drawable.image);
            return;
        }
        
        if (isPlaceholder(url)) {
            imageView.setImageResource(R.drawable.image);
            return;
        }
        
        try {
            // The same drawable serves as placeholder and error image. The 2000 ms timeout bounds
            // each fetch, and ImageLoadCallback receives the outcome.
            glide.load(url)
                    .apply(THUMB_OPTIONS)
                    .placeholder(R.drawable.image)
                    .error(R.drawable.image)
                    .timeout(2000)
                    .skipMemoryCache(false)
                    .listener(new ImageLoadCallback(this, imageView, 1))
                    .into(imageView);
        } catch (Exception e) {
            // Any exception while building the request also leaves the default drawable in place.
            imageView.setImageResource(R.drawable.image);
        }
    }

    public final void searchUsers(String field, String value, String searchText) {
        if (firestore != null && !destroyed.get()) {
            // This is an exact-match query on one field and returns at most 3 documents. The
            // search text and the field name go to the completion listener with the results.
            firestore.collection("users").whereEqualTo(field, value).limit(3L).get()
                    .addOnCompleteListener(new j_2(this, searchText, field, 2));
            return;
        }
        // If no query can be issued, this resets the spinner and the searching flag so a new
        // search can start. setLoading itself does nothing once destroyed.
        setLoading(false);
        searching.set(false);
    }

    public final void hideKeyboard() {
        View focus = getCurrentFocus();
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void setLoading(boolean loading) {
        if (binding != null && !destroyed.get()) {
            ((ProgressBar) binding.progressBar).setVisibility(loading ? View.VISIBLE : View.GONE);
            ((Button) binding.button).setEnabled(!loading);
        }
    }

    public final void showMessage(String message) {
        // Toasts are skipped once the activity is finishing or destroyed.
        if (!isFinishing() && !destroyed.get()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }


    private void loadUserDataAsync() {
        FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
        String uid = authUser != null ? authUser.getUid() : null;
        
        // With no signed-in user, no query runs and userLoaded stays false.
        if (uid == null || uid.isEmpty()) {
            userLoaded = false;
            return;
        }
        
        // This reads the users/{uid} document of the signed-in account. Success and failure go to
        // separate handlers that receive this activity.
        firestore.collection("users").document(uid)
                .get()
                .addOnSuccessListener(new FirestoreResultHandler(this, 12))
                .addOnFailureListener(new FailureDispatcher(this, 9));
    }

    private void setupRecyclerView() {
        if (binding == null) return;
        

        adapter = new UserListAdapter(userList, this);
        

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        ((RecyclerView) binding.recyclerView).setLayoutManager(layoutManager);
        ((RecyclerView) binding.recyclerView).setAdapter(adapter);
        

        ((RecyclerView) binding.recyclerView).setHasFixedSize(true);
        ((RecyclerView) binding.recyclerView).setItemAnimator(null);
    }

    private void setupClickListeners() {
        if (binding == null) return;
        

        ((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new SearchSubmitListener(this, 0));
        

        ((Button) binding.button).setOnClickListener(new SearchSubmitListener(this, 1));
    }

    private void setupOptimizedScrolling() {
        if (binding == null) return;
        
        LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) binding.recyclerView).getLayoutManager();
        // The layout manager is null if setupRecyclerView never installed one.
        if (layoutManager != null) {
            layoutManager.setInitialPrefetchItemCount(10);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        
        // With standard levels, TRIM_MEMORY_BACKGROUND (40) is below MODERATE (60) and does
        // nothing. MODERATE only redraws the list, and COMPLETE (80) also empties the URL cache
        // and requests a GC.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                imageCache.evictAll();
                System.gc();
            }
            
            if (binding != null) {
                ((RecyclerView) binding.recyclerView).invalidate();
            }
        }
    }

    private void setupMemoryOptimization() {
        if (binding == null) return;
        
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        
        if (am != null) {
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            
            // totalMem is the device's total RAM. For example, 3072 MB gives multiplier 4, and
            // 4*50=200 is capped to 150.
            long availableMemoryMB = memInfo.totalMem / (1024 * 1024);
            // 768 MB gives 3*50=150 and 512 MB gives 2*50=100, so any device above 512 MB ends up
            // at the 150 cap.
            int multiplier = availableMemoryMB > 1024 ? 4 : availableMemoryMB > 512 ? 3 : 2;
            
            int optimalCacheSize = Math.min(multiplier * 50, 150);
            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(optimalCacheSize);
            
        } else {
            ((RecyclerView) binding.recyclerView).setItemViewCacheSize(20);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The foreground state is reported to ActivityTracker, and the Glide requests paused in
        // onPause start again.
        ActivityTracker.instance.setForeground(true);
        resumed.set(true);
        if (glide != null) {
            glide.resumeRequests();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setForeground(false);
        resumed.set(false);
        if (glide != null) {
            glide.pauseRequests();
        }
    }

    @Override
    public final void onDestroy() {

        // The flags are set before anything is released, so callbacks that arrive during teardown
        // see the screen as gone and return early.
        destroyed.set(true);
        resumed.set(false);
        

        getLifecycle().removeObserver(this);
        

        if (binding != null) {
            ((RecyclerView) binding.recyclerView).setAdapter(null);
            ((RecyclerView) binding.recyclerView).clearOnScrollListeners();
            ((RecyclerView) binding.recyclerView).setLayoutManager(null);
            binding = null;
        }
        

        adapter = null;
        firestore = null;
        glide = null;
        
        if (userList != null) {
            synchronized (userList) {
                userList.clear();
            }
        }
        
        prefs = null;

        imageCache.evictAll();
        
        // super.onDestroy runs last, after this class's own cleanup.
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Marks every row as changed so the adapter binds them all again after the URL cache is
        // emptied.
        imageCache.evictAll();
        if (adapter != null && userList != null) {
            synchronized (userList) {
                int size = userList.size();
                if (size > 0) adapter.notifyItemRangeChanged(0, size, null);
            }
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {}
    @Override
    public final void onStop(LifecycleOwner owner) {}
    @Override
    public final void onDestroy(LifecycleOwner owner) {}
    @Override
    public final void onCreate(LifecycleOwner owner) {}
    @Override
    public final void onResume(LifecycleOwner owner) {}
    @Override
    public final void onPause(LifecycleOwner owner) {}
}
