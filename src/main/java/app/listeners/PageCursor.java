package app.listeners;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.chat.chinadating.Settings.PasswordActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.GoogleAuthProvider;

import app.chat.handlers.FailureDispatcher;
import app.profile.tasks.MessageCallback;

// Callbacks merged by R8 (owner, kind): 0, 2, 3, 5, 13 are a cache's back-reference to its pager/repository
// (field target); 8, 9, 10 are screens' ActivityResultCallbacks, the profile-request ones a ProfileRepository
// MessageCallback, 20 and 25 TypedHolder/TaskRunnable jobs (each area adds its interface and case)
public final class PageCursor implements ActivityResultCallback, MessageCallback {
    public final Object target;
    public final int kind;

    public PageCursor(Object owner, int kind) {
        this.target = owner;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        switch (kind) {
            case 8: {
                // back from the account settings after the password changed
                ((PasswordActivity) target).finish();
                return;
            }
            case 9: {
                // the user answered the location-settings resolution
                LocationActivity activity = (LocationActivity) target;
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    activity.requestLocation(true);
                } else {
                    activity.loadingHelper.reset();
                    activity.resetLoadingState();
                }
                return;
            }
            case 10: {
                // Google sign-in: sign in to Firebase with the account's id token, then look the user up
                StartActivity activity = (StartActivity) target;
                if (activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null) {
                    return;
                }
                GoogleSignIn.getSignedInAccountFromIntent(activityResult.getData())
                        .addOnSuccessListener(account -> activity.auth
                                .signInWithCredential(GoogleAuthProvider.getCredential(((GoogleSignInAccount) account).getIdToken(), null))
                                .addOnSuccessListener(authResult -> activity.firestore.collection("users")
                                        .document(activity.auth.getCurrentUser().getUid()).get()
                                        .addOnSuccessListener(new FirestoreResultHandler(activity, 9))
                                        .addOnFailureListener(new FailureDispatcher(activity, 5)))
                                .addOnFailureListener(new FailureDispatcher(activity, 5)))
                        .addOnFailureListener(e -> Toast.makeText(activity, "Google sign-in failed", Toast.LENGTH_SHORT).show());
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onError(String message) {
        switch (kind) {
            case 6:
                // the admin user-search row could not open the user's profile
                ((ProfileEditPresenter) target).postStatus(message);
                return;
            default:
        }
    }
}
