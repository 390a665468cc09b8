/*
 * Tests account deletion from DeleteActivity. deleteWith signs up a user, stores a user document,
 * a likes entry and a Storage file, launches the screen, presses delete and confirms the password
 * dialog; uid stays in a field so the asserts check the same paths. One test expects all of it
 * gone and a later sign-in to fail, and another that a wrong password leaves everything in place.
 * The last drives PostsDeleteContinuation against a hand-built AppDatabase to check that a refused
 * posts delete marks that category failed.
 */
package com.chat.chinadating.Delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.delete.callbacks.PostsDeleteContinuation;

import data.AppDatabase;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import testing.AppTest;

public class DeleteActivityTest extends AppTest {
    private String uid;

    // As AccountSettings' delete button opens the screen (SettingsClickListener 7); the user confirms with a password
    private DeleteActivity deleteWith(String password) {
        uid = signUp("ann@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("user_name", "Ann");
        put("users/" + uid, user);
        Map<String, Object> like = new HashMap<>();
        like.put("user_name", "Bob");
        put("users/" + uid + "/likes/bob", like);
        // A file under the uid prefix gives the deletion something to remove from Storage, checked
        // later by listing that prefix.
        await(FirebaseStorage.getInstance().getReference().child(uid + "/profile.jpg").putBytes(new byte[] {1, 2}));
        DeleteActivity delete = launch(DeleteActivity.class, new Intent());
        delete.binding.deleteButton.performClick();
        // The latest AlertDialog is the password prompt the delete button opened; its EditText
        // takes the password before the positive button confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return delete;
    }

    @Test
    public void deletesDataStorageAndAccount() {
        DeleteActivity delete = deleteWith("secret1");
        // Finishing marks the end of the successful path, after which the toast and the
        // StartActivity intent are checked.
        waitFor(delete::isFinishing);
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(StartActivity.class.getName(), started(delete).getComponent().getClassName());
        assertNull(get("users/" + uid));
        assertNull(get("users/" + uid + "/likes/bob"));
        // Listing the uid folder must return no items, so the uploaded profile image was deleted
        // too.
        assertFalse(await(FirebaseStorage.getInstance().getReference().child(uid).listAll()).getItems().iterator().hasNext());
        // Signing in again with the same credentials must fail, showing the auth account itself
        // was removed and not only its data.
        com.google.android.gms.tasks.Task<?> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        waitFor(signIn::isComplete);
        assertFalse(signIn.isSuccessful());
    }

    @Test
    public void wrongPasswordKeepsTheAccount() {
        DeleteActivity delete = deleteWith("wrong12");
        // A wrong password ends in a toast carrying the auth error text. The screen stays open,
        // and both the user document and the signed-in user remain.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertFalse(delete.isFinishing());
        assertNotNull(get("users/" + uid));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void postsTheServerRefusesToDeleteFailTheCategoryInsteadOfCountingAsDone() {
        // progress holds an entry for the single category posts, read at the end after both runs.
        Map progress = AppDatabase.createCategoryMap(Collections.singletonList("posts"));
        AppDatabase repo = new AppDatabase(FirebaseFirestore.getInstance(), "ann", new Handler(Looper.getMainLooper()),
                progress, () -> false, () -> false);
        // An already failed task with PERMISSION_DENIED is what the continuation receives as the
        // server's answer.
        Task refused = Tasks.forException(new FirebaseFirestoreException("denied", FirebaseFirestoreException.Code.PERMISSION_DENIED));
        // Both modes get the same refused task, and each must return a failed task, not a
        // successful one that would count the category as done.
        for (int mode = 0; mode < 2; mode++) {
            Task result = (Task) new PostsDeleteContinuation(repo, "posts", 200, mode).then(refused);
            waitFor(result::isComplete);
            assertFalse(result.isSuccessful());
        }
        // After the refusals the posts entry must be FALSE, marking the category as failed.
        assertEquals(Boolean.FALSE, progress.get("posts"));
    }
}
