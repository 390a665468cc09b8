/*
 * Runs an admin-side delete of one reported user, named by the "target_user_id" intent extra. The
 * user document is read first, then a fixed sequence of step continuations runs on that result,
 * all sharing one DeleteState, and a final listener receives the outcome. A flag in
 * SharedPreferences marks a delete as in progress, so a later launch that finds it set asks
 * whether to continue or cancel. saveUserData writes a saved copy of the user document back when
 * the document was deleted, then hands the step name and error to the next continuation.
 */
package com.chat.chinadating.Reports;

import app.listeners.DeleteDialogClickListener;
import app.listeners.DeleteStepContinuation;
import app.listeners.RollbackContinuation;
import app.listeners.ReportedUserDeleteContinuation;
import app.listeners.DeleteButtonClickListener;
import app.listeners.TaskResultListener;
import app.listeners.DeleteState;
import app.listeners.FactoryHolder;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ReportedUserDelete
        extends AppCompatActivity {

    /**
     * Unmodifiable, so later code cannot add or remove entries; onCreate turns it into a category
     * map for the AppDatabase instance.
     */
    public static final List<String> CLEARABLE_COLLECTIONS =
            Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
                    "favors",
                    "matches",
                    "visits",
                    "likes",
                    "block",
                    "loves",
                    "chats",
                    "nopes"

            )));

    public data.AppDatabase deletionManager;
    public bindings.ReportedUserDeleteBinding binding;
    public FirebaseFirestore firestore;
    public FirebaseAuth auth;
    public com.google.firebase.storage.FirebaseStorage     storage;
    public String targetUserId;

    /**
     * Lifecycle flags kept in public fields: paused follows onPause and onResume, and destroyed is
     * set once in onDestroy and never cleared.
     */
    public boolean paused    = false;
    public boolean deleting  = false;
    public boolean destroyed = false;

    /**
     * Bound to the main looper, so anything posted through it, including by the AppDatabase
     * instance it is passed to, runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the deletion steps one after another, starting from the
     * target user's document.
     */
    public final void deleteUser() {

        // One DeleteState is shared by every step below, so values one step stores in it are
        // visible to the steps after it.
        DeleteState data = new DeleteState(targetUserId);

        // The flag is set before the first network call, so if the process dies mid-chain the next
        // onCreate still finds it set and shows the resume dialog.
        setDeletionInProgress(true);

        // continueWithTask calls each step only after the previous task has finished, whether it
        // succeeded or failed, so each step sees the prior result and the steps never overlap;
        // they run in the order 4, 5, 6, 7, 0, 1, 2.
        firestore.collection("users")
                .document(targetUserId)
                .get()
                .continueWithTask(new DeleteStepContinuation(this, data, 4))
                .continueWithTask(new DeleteStepContinuation(this, data, 5))
                .continueWithTask(new DeleteStepContinuation(this, data, 6))
                .continueWithTask(new DeleteStepContinuation(this, data, 7))
                .continueWithTask(new DeleteStepContinuation(this, data, 0))
                .continueWithTask(new DeleteStepContinuation(this, data, 1))
                .continueWithTask(new DeleteStepContinuation(this, data, 2))
                .addOnCompleteListener(new TaskResultListener(this, 0));
    }

    /**
     * Writes the saved user document back if it was changed, then passes
     * the step name and error on.
     */
    public final Task saveUserData(DeleteState data, String collection, Exception e) {

        // Stays empty unless a restore write is needed; whenAllComplete on an empty list completes
        // at once, so the chain below still runs.
        List<Task<?>> tasks = new ArrayList<>();

        // The restore write happens only when the document was deleted and a copy of its data was
        // kept; otherwise there is nothing to put back.
        if (data.documentDeleted && data.backupData != null)
            tasks.add(firestore.collection("users")
                    .document(data.userId)
                    .set(data.backupData));

        // whenAllComplete settles even when the restore write fails, so the continuation that
        // receives the step name and original error runs in every case.
        return Tasks.whenAllComplete(tasks)
                .continueWith(new FactoryHolder(6))
                .continueWithTask(new RollbackContinuation(collection, e, 0));
    }

    // ── UI ────────────────────────────────────────────────────────────────────

    /** Persists the in-progress flag so it survives process death. */
    public final void setDeletionInProgress(boolean inProgress) {
        SharedPreferences prefs =
                getSharedPreferences("admin_deletion", MODE_PRIVATE);

        // apply() updates the in-memory value at once and writes it to disk in the background, so
        // a read right after this call already sees the new value.
        prefs.edit()
                .putBoolean("admin_deletion_in_progress", inProgress)
                .apply();
    }

    /**
     * Shows a toast with either a string resource or a raw string.
     */
    public final void showToast(Object message) {
        // An Integer is treated as a string resource id and any other object is shown through
        // toString(), so the message must not be null.
        String text = message instanceof Integer
                ? getString((int) message)
                : message.toString();

        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = bindings.ReportedUserDeleteBinding.inflate(getLayoutInflater());
        setContentView(binding.root);

        // Without this extra there is no user to delete.
        targetUserId = getIntent().getStringExtra("target_user_id");

        if (targetUserId == null) {

            showToast(2131886512);
            // finish() does not end onCreate, so the return is needed; it leaves firestore, auth,
            // storage and deletionManager null.
            finish();

            return;
        }

        firestore    = FirebaseFirestore.getInstance();
        storage      = com.google.firebase.storage.FirebaseStorage.getInstance();
        auth         = FirebaseAuth.getInstance();

        // Built only after a non-null target id is known; the two continuations hand results back
        // to this activity.
        deletionManager = new data.AppDatabase(
                firestore,
                targetUserId,
                mainHandler,
                data.AppDatabase.createCategoryMap(CLEARABLE_COLLECTIONS),
                new ReportedUserDeleteContinuation(this, 1),
                new ReportedUserDeleteContinuation(this, 2)
        );

        SharedPreferences prefs =
                getSharedPreferences("admin_deletion", MODE_PRIVATE);

        boolean inProgress =
                prefs.getBoolean("admin_deletion_in_progress", false);

        // Only asks the user; what Continue and Cancel do is left to the two dialog listeners.
        if (inProgress) {

            new AlertDialog.Builder(this)
                    .setTitle("Incomplete Deletion")
                    .setMessage("Previous deletion was interrupted. Continue or cancel?")
                    .setPositiveButton("Continue", new DeleteDialogClickListener(this, 0))
                    .setNegativeButton("Cancel", new DeleteDialogClickListener(this, 1))
                    .show();
        }

        ((TextView) binding.actionText)
                .setOnClickListener(new DeleteButtonClickListener(this, 0));

        ((Button) binding.actionButton)
                .setOnClickListener(new DeleteButtonClickListener(this, 1));

        ((Button) binding.actionButton)
                .setText(2131886331);
    }

    @Override
    public final void onDestroy() {
            super.onDestroy();
        // Set after super.onDestroy(); binding is null afterwards, so any callback that runs later
        // must not touch the views.
        destroyed = true;

        binding = null;
    }

    @Override
    public final void onPause() { super.onPause(); paused = true; }

    @Override
    public final void onResume() { super.onResume(); paused = false; }
}
