/*
 * Deletes the signed-in user's account data as one ordered chain of Firestore tasks, with a single
 * DeleteState shared by every step. startDeletion stores an in-progress flag, reads the user
 * document, then runs six DeleteStepContinuation steps before a DeleteCompleteListener.
 * commitUserUpdates writes the backed-up user document back if it was already deleted, then passes
 * the step's error to a RollbackContinuation. handleDeleteError turns a failure into a message or
 * a return to StartActivity. Dialogs, buttons and results go to callback objects given this
 * activity, which use its public fields.
 */
package com.chat.chinadating.Delete;

import app.listeners.DeleteState;
import app.listeners.RollbackContinuation;

import data.AppDatabase;

import binding.ActivityCommentsBinding;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.chinadating.R;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import util.ResultCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.delete.callbacks.DeleteButtonClickListener;
import app.delete.callbacks.SignInResultHandler;
import app.delete.callbacks.DeleteCompleteListener;
import app.delete.callbacks.DeleteStepContinuation;
import deletion.ResumeDeletionDialogListener;

public final class DeleteActivity extends AppCompatActivity {

    /**
     * The same eight keys as the bulk screen, in a different order.
     */
    public static final List<String> CATEGORIES = Collections.unmodifiableList(
            new ArrayList<>(Arrays.asList("favors", "matches", "visits", "likes", "block", "loves", "chats", "nopes"))
    );

    public ActivityCommentsBinding binding;
    /**
     * Registered in onCreate, since the Activity Result API requires registration before the
     * activity starts. Results go to SignInResultHandler code 0.
     */
    public ActivityResultLauncher<Intent> permissionLauncher;
    public FirebaseFirestore firestore;
    public FirebaseStorage storage;
    public String userId;
    public FirebaseUser currentUser;
    public boolean paused = false;
    public boolean inProgress = false;
    public boolean destroyed = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AppDatabase deleter;
    public final ExecutorService executor = Executors.newFixedThreadPool(3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCommentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        // Transparent status bar with fullscreen layout, so content draws behind it.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();
        // finish() does not leave onCreate, so without a user the code below still runs with
        // userId null.
        if (currentUser != null) userId = currentUser.getUid();
        else {
            showMessage(R.string.user_not_authenticated);
            finish();
        }

        ConcurrentHashMap categoryMap = AppDatabase.createCategoryMap(CATEGORIES);
        deleter = new AppDatabase(firestore, userId, mainHandler, categoryMap,
                new SignInResultHandler(this, 1), new SignInResultHandler(this, 2));
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new SignInResultHandler(this, 0));

        // The file and key differ from the bulk screen's, so the two interrupted-run flags are
        // independent.
        SharedPreferences prefs = getSharedPreferences("user_deletion", MODE_PRIVATE);
        if (prefs.getBoolean("deletion_in_progress", false)) {
            new AlertDialog.Builder(this)
                    .setTitle("Incomplete Deletion")
                    .setMessage("Previous deletion was interrupted. Continue or cancel?")
                    .setPositiveButton("Continue", new ResumeDeletionDialogListener(this, 0))
                    .setNegativeButton(R.string.cancel, new ResumeDeletionDialogListener(this, 1))
                    .show();
        }

        // Link and button share one listener class, told apart by codes 0 and 1.
        binding.deleteLink.setOnClickListener(new DeleteButtonClickListener(this, 0));
        binding.deleteButton.setOnClickListener(new DeleteButtonClickListener(this, 1));
    }

    public final void startDeletion() {
        DeleteState state = new DeleteState(userId);
        // Set before the first read, so an interruption anywhere in the chain leaves the flag set
        // for the next launch.
        setDeletionInProgress(true);
        // continueWithTask runs on success and on failure alike, so each step receives the
        // previous task and handles its outcome. Steps run in the order 6, 0, 1, 2, 3, 4.
        firestore.collection("users").document(userId)
                .get()
                .continueWithTask(new DeleteStepContinuation(this, state, 6))
                .continueWithTask(new DeleteStepContinuation(this, state, 0))
                .continueWithTask(new DeleteStepContinuation(this, state, 1))
                .continueWithTask(new DeleteStepContinuation(this, state, 2))
                .continueWithTask(new DeleteStepContinuation(this, state, 3))
                .continueWithTask(new DeleteStepContinuation(this, state, 4))
                .addOnCompleteListener(new DeleteCompleteListener(this, 1));
    }

    // Restores the saved user document, then passes the step's outcome on
    public final Task commitUserUpdates(final DeleteState state, final String userId, final Exception stepError) {
        // Empty when no restore is needed. whenAllComplete on an empty list completes at once.
        List tasks = new ArrayList();
        // Example: documentDeleted true with backupData present adds one set() of the backup to
        // users/{state.userId}. If either is missing, nothing is written.
        if (state.documentDeleted && state.backupData != null) {
            tasks.add(firestore.collection("users").document(state.userId).set(state.backupData));
        }
        // whenAllComplete succeeds even if the restore write fails. stepError is carried into
        // RollbackContinuation with code 1.
        return Tasks.whenAllComplete(tasks)
                .continueWith(new ResultCollector(5))
                .continueWithTask(new RollbackContinuation(userId, stepError, 1));
    }

    public final void handleDeleteError(Exception e) {
        // message holds either a string resource id or text, and showMessage resolves both.
        if (binding != null) binding.statusCard.setVisibility(View.GONE);
        Object message;
        if (e instanceof FirebaseAuthRecentLoginRequiredException) message = R.string.complete_reauth;
        else if (e instanceof FirebaseAuthInvalidUserException) {
            showMessage(R.string.user_session_invalid);
            Intent intent = new Intent(this, StartActivity.class);
            // Clears the back stack so StartActivity becomes the only screen. The early return
            // prevents a second toast.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        } else if (deleter.isServiceUnavailable(e)) {
            message = "Service temporarily unavailable. Please try again later.";
        } else {
            // Uses the exception's own text when there is any, and otherwise the generic
            // deletion_error string.
            message = (e != null && e.getMessage() != null) ? e.getMessage() : getString(R.string.deletion_error);
        }
        showMessage(message);
    }

    public final void setDeletionInProgress(boolean inProgress) {
        SharedPreferences prefs = getSharedPreferences("user_deletion", MODE_PRIVATE);
        prefs.edit().putBoolean("deletion_in_progress", inProgress).apply();
    }

    public final void showMessage(Object message) {
        // An Integer is treated as a string resource id. Any other object is shown through
        // toString().
        String msg = (message instanceof Integer) ? getString((Integer) message) : message.toString();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Set in onPause and cleared in onResume.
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
        // Marks the activity gone, then waits up to five seconds for pool tasks before forcing
        // shutdown. On interrupt it restores the thread's interrupt flag.
        destroyed = true;
        executor.shutdown();
        try {
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
        binding = null;
    }
}
