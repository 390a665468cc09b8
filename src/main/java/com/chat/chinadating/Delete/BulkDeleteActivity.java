/*
 * Shows one status row per deletable category for the signed-in user and deletes those categories
 * through an AppDatabase built over this activity's Firestore client, user id and main-thread
 * handler. Row clicks, dialog buttons and the delete and cancel buttons go to callback objects
 * that are given this activity, so they read and write its public fields. processQueue keeps up to
 * three category deletions running at once. onDeleteResult colours a row by outcome, and
 * checkCompletion ends the run once pendingResults holds no true value. A SharedPreferences flag
 * marks an unfinished run, so the next launch can offer to continue or cancel it.
 */
package com.chat.chinadating.Delete;

import data.AppDatabase;
import data.BulkDeleteBinding;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.chat.chinadating.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import app.delete.callbacks.ActionClickHandler;
import app.delete.callbacks.BulkDeleteActionClick;
import app.delete.callbacks.BulkDeleteDialogClick;
import app.delete.callbacks.BulkDeleteItemListener;
import app.delete.callbacks.BulkDeleteTaskContinuation;
import app.delete.callbacks.NotificationCleaner;

import util.ResultCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BulkDeleteActivity extends AppCompatActivity {

    /**
     * Category keys in the same order as the bindCategory calls below. Each key is also a key of
     * rowViews and of the AppDatabase category map.
     */
    public static final List<String> CATEGORIES = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("matches", "favors", "likes", "visits", "block", "loves", "nopes", "chats"))
    );

    public BulkDeleteBinding binding;
    public FirebaseFirestore firestore;
    public FirebaseUser currentUser;
    public String userId;
    /**
     * Set in onPause and cleared in onResume.
     */
    public boolean paused = false;
    /**
     * Cleared by checkCompletion and handleAuthError. While it is true, the home button asks
     * before leaving.
     */
    public boolean inProgress = false;
    /**
     * Set first in onDestroy so that processQueue starts no further deletions.
     */
    public boolean destroyed = false;
    public AppDatabase deleter;

    /**
     * Maps a category to whether its result is still awaited. onDeleteResult stores false, and
     * checkCompletion finishes only when no true value remains.
     */
    public final ConcurrentHashMap<String, Boolean> pendingResults = new ConcurrentHashMap<>();
    /**
     * Category key to status TextView. Filled by bindCategory and emptied in onDestroy.
     */
    public final HashMap<String, TextView> rowViews = new HashMap<>();
    /**
     * Count of deletions in flight. processQueue starts none while it is three or more.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Three worker threads, passed to NotificationCleaner after each successful category and shut
     * down in onDestroy.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BulkDeleteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        // finish() does not leave onCreate, so without a user the code below still runs with
        // userId null.
        if (currentUser != null) userId = currentUser.getUid();
        else {
            showToast("User not authenticated");
            finish();
        }

        ConcurrentHashMap categoryMap = AppDatabase.createCategoryMap(CATEGORIES);
        // The deleter shares firestore, userId and mainHandler with this activity. It gets two
        // continuations bound to this activity with codes 3 and 4.
        deleter = new AppDatabase(firestore, userId, mainHandler, categoryMap,
                new BulkDeleteTaskContinuation(this, 3), new BulkDeleteTaskContinuation(this, 4));

        SharedPreferences prefs = getSharedPreferences("bulk_deletion", MODE_PRIVATE);
        // The flag is written by setDeletionInProgress. If it is still true at launch, an earlier
        // run never cleared it.
        if (prefs.getBoolean("bulk_deletion_in_progress", false)) {
            new AlertDialog.Builder(this)
                    .setTitle("Incomplete Deletion")
                    .setMessage("Previous bulk deletion was interrupted. Continue or cancel?")
                    .setPositiveButton("Continue", new BulkDeleteDialogClick(this, 1))
                    .setNegativeButton("Cancel", new BulkDeleteDialogClick(this, 2))
                    .show();
        }

        // bind
        if (binding != null) {
            setSupportActionBar(binding.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(R.string.delete_settings);
            }

            Window window = getWindow();
            // White status bar. Light-status-bar appearance switches its icons to dark so they
            // stay visible.
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
            WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, window.getDecorView());
            insetsController.setAppearanceLightStatusBars(true);

            // Each call makes the row's click open an ActionClickHandler carrying the key and
            // display name. It also records the status view under the key so setRowStatus can find
            // it.
            bindCategory(binding.matchesRow, binding.statusMatches, "matches", "Matches");
            bindCategory(binding.favoritesRow, binding.statusFavorites, "favors", "Favorites");
            bindCategory(binding.likesRow, binding.statusLikes, "likes", "Likes");
            bindCategory(binding.visitsRow, binding.statusVisits, "visits", "Visits");
            bindCategory(binding.blockedRow, binding.statusBlocked, "block", "Blocked Users");
            bindCategory(binding.lovesRow, binding.statusLoves, "loves", "Loves");
            bindCategory(binding.nopesRow, binding.statusNopes, "nopes", "Nopes");
            bindCategory(binding.chatsRow, binding.statusChats, "chats", "Chats");

            binding.deleteButton.setOnClickListener(new BulkDeleteActionClick(this, 0));
            binding.cancelButton.setOnClickListener(new BulkDeleteActionClick(this, 1));
        }
    }

    public final void bindCategory(ViewGroup row, TextView status, String key, String name) {
        row.setOnClickListener(new ActionClickHandler(this, key, name, 0));
        rowViews.put(key, status);
    }

    public final Task refreshIdToken() {
        // getIdToken(true) fetches a new token even if the cached one is still valid. Assumes
        // currentUser is non-null.
        return currentUser.getIdToken(true).continueWith(new ResultCollector(4));
    }

    // Runs at most three category deletions at the same time
    public final void processQueue(LinkedList<String> queue) {
        // Example: with eight keys queued and none active, three start here. Each completion
        // re-enters this method, which starts another key as soon as activeCount is below three
        // again, until the queue is empty.
        while (!queue.isEmpty() && activeCount.get() < 3 && !destroyed) {
            String key = queue.poll();
            // poll() returns null only if the queue is empty, and the loop condition already rules
            // that out.
            if (key != null) {
                activeCount.incrementAndGet();
                setRowStatus(Color.YELLOW, key, "Deleting...");
                // Task listeners added without an executor run on the main thread, so this
                // re-entry and the queue reads stay on one thread.
                deleter.deleteCategory(key).addOnCompleteListener(task -> {
                    new BulkDeleteItemListener(this, key, 1).onComplete(task);
                    processQueue(queue);
                });
            }
        }
    }

    public final void onDeleteResult(String category, String message, boolean success) {
        // A failed category is marked done too, so one failure does not block completion.
        pendingResults.put(category, false);
        if (success) {
            setRowStatus(Color.GREEN, category, "✓ " + message);
            // Notification clean-up runs only for successful categories, on the executor.
            NotificationCleaner.clearNotifications(this, category, userId, executor);
        } else {
            setRowStatus(Color.RED, category, "✗ " + message);
        }
        checkCompletion();
    }

    public final void checkCompletion() {
        // Returns at the first category still awaited. Example: with {matches=false, chats=true}
        // it returns, and once chats becomes false the flag is cleared and the toast shows. Any
        // later call with all values false shows the toast again.
        for (boolean pending : pendingResults.values()) {
            if (pending) return;
        }
        inProgress = false;
        setDeletionInProgress(false);
        showToast(getString(R.string.bulk_deletion));
    }

    public final void handleAuthError(Exception e) {
        // Clearing the stored flag too means the next launch shows no resume dialog for this run.
        inProgress = false;
        setDeletionInProgress(false);
        String message = (e instanceof FirebaseAuthRecentLoginRequiredException) ?
                "Please re-authenticate and try again" :
                (e instanceof FirebaseAuthInvalidUserException) ?
                        "User session invalid" : "Authentication failed. Please try again.";
        // Only an invalid-user error closes the activity. A recent-login error leaves it open so
        // the user can retry after signing in again.
        if (e instanceof FirebaseAuthInvalidUserException && !(e instanceof FirebaseAuthRecentLoginRequiredException)) {
            showToast(message);
            finish();
        } else {
            showToast(message);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Waits up to five seconds for clean-up tasks on the main thread, then forces shutdown. If
        // interrupted, it forces shutdown and restores the thread's interrupt flag.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        rowViews.clear();
        // With binding null, setRowStatus does nothing for callbacks that arrive after
        // destruction.
        binding = null;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (inProgress) {
                // Only "Cancel Operations" gets a listener. "Continue" just closes the dialog and
                // the run goes on.
                new AlertDialog.Builder(this)
                        .setTitle("Deletion in Progress")
                        .setMessage("Deletion is in progress. Cancel operations?")
                        .setPositiveButton("Cancel Operations", new BulkDeleteDialogClick(this, 0))
                        .setNegativeButton("Continue", null)
                        .show();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setRowStatus(int color, String tag, String text) {
        // Does nothing after onDestroy, or for a key with no bound row.
        if (binding == null) return;
        TextView tv = rowViews.get(tag);
        if (tv != null) {
            tv.setText(text);
            tv.setTextColor(color);
        }
    }

    public final void setDeletionInProgress(boolean inProgress) {
        SharedPreferences prefs = getSharedPreferences("bulk_deletion", MODE_PRIVATE);
        // apply() writes asynchronously to the same file and key that onCreate reads.
        prefs.edit().putBoolean("bulk_deletion_in_progress", inProgress).apply();
    }

    public final void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
