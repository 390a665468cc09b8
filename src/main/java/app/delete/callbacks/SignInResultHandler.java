/*
 * Plays three roles for the account-deletion activity. As a CancellationCheck it reports destroyed
 * in mode 1 and paused otherwise. As an activity result callback it turns a Google sign-in result
 * into a credential, re-authenticates the current user and passes the outcome to
 * DeleteCompleteListener mode 2. As a Continuation it deletes everything in a storage listing:
 * each file directly, and each sub-folder by listing it and handing the result to
 * DispatchCallback. It then waits for all of them.
 */
package app.delete.callbacks;

import com.chat.chinadating.Delete.DeleteActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import app.listeners.DispatchCallback;

import util.ResultCollector;


import com.google.firebase.auth.GoogleAuthProvider;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

import java.util.ArrayList;
import java.util.List;

public final class SignInResultHandler implements ActivityResultCallback, CancellationCheck, Continuation {

    public final DeleteActivity activity;
    public final int mode;

    public SignInResultHandler(DeleteActivity deleteActivity, int i) {
        this.mode = i;
        this.activity = deleteActivity;
    }

    @Override
    public boolean get() {
        switch (mode) {
            case 1:
                return activity.destroyed;
            default:
                return activity.paused;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        ActivityResult resultData = (ActivityResult) obj;
        List list = DeleteActivity.CATEGORIES;
        DeleteActivity activity = this.activity;
        // Results that arrive after the activity began finishing or was destroyed are ignored.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // -1 is Activity.RESULT_OK; a cancelled sign-in or a result without data is dropped
        // silently.
        if (resultData.getResultCode() != -1 || resultData.getData() == null) return;
        try {
            String str = Identity.getSignInClient(activity).getSignInCredentialFromIntent(resultData.getData()).getGoogleIdToken();
            // Only the Google id token is used; the access token argument is null.
            activity.currentUser.reauthenticate(GoogleAuthProvider.getCredential(str, null)).addOnCompleteListener(new DeleteCompleteListener(activity, 2));
        } catch (ApiException e) {
            // Only an ApiException from reading the credential is caught, and it becomes a
            // message.
            activity.showMessage("Google sign-in failed");
        }
    }

    @Override
    public Object then(Task task) {
        List list = DeleteActivity.CATEGORIES;
        DeleteActivity activity = this.activity;
        activity.getClass();
        if (!task.isSuccessful()) {
            // A failed listing resolves to null instead of failing, so the surrounding deletion
            // continues as if the folder were empty.
            return Tasks.forResult(null);
        }
        ArrayList arrayList = new ArrayList();
        ListResult result = (ListResult) task.getResult();
        for (StorageReference reference : result.getItems()) {
            arrayList.add(reference.delete());
        }
        for (StorageReference reference : result.getPrefixes()) {
            // Each sub-folder is listed, and that listing is handed to DispatchCallback mode 18
            // together with the folder reference.
            arrayList.add(reference.listAll().continueWithTask(new DispatchCallback(18, activity, reference)));
        }
        // whenAllComplete waits for every delete even when some fail, so one failure does not stop
        // the rest; ResultCollector mode 5 forms the final result.
        return Tasks.whenAllComplete(arrayList).continueWith(new ResultCollector(5));
    }
}
