/*
 * Success callback in PasswordActivity's password flow that holds the new password. Mode 0 queues
 * UiTaskRunner (mode 8) with the password on the activity's executor, keeping that work off the
 * callback thread. Any other mode writes the password to the user_epass field of users/{userUid}
 * through a Firestore write batch. FirestoreResultHandler (mode 3) handles success and
 * PasswordFailureHandler (mode 0) handles failure.
 */
package app.chat.handlers;

import com.chat.chinadating.Settings.PasswordActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import app.listeners.FirestoreResultHandler;
import app.listeners.UiTaskRunner;

public final class PasswordSuccessHandler implements OnSuccessListener {

    public final int mode;
    public final PasswordActivity activity;
    public final String password;

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0:
                Void aVoid = (Void) result;
                int code = PasswordActivity.REQUEST_CODE;
                PasswordActivity activity1 = this.activity;
                activity1.getClass();
                UiTaskRunner uiTaskRunner = new UiTaskRunner(8, activity1, this.password);
                activity1.executor.execute(uiTaskRunner);
                break;
            default:
                PasswordActivity activity2 = this.activity;
                String password1 = this.password;
                Void aVoid1 = (Void) result;

                // Uses the activity's Firestore instance when it is already set, otherwise the
                // default one, and stores it back so later calls reuse it.
                FirebaseFirestore firestore = activity2.firestore != null
                        ? activity2.firestore
                        : FirebaseFirestore.getInstance();
                activity2.firestore = firestore;

                WriteBatch batch = firestore.batch();
                batch.update(firestore.collection("users").document(activity2.userUid),
                        "user_epass", password1);
                batch.commit()
                        .addOnSuccessListener(new FirestoreResultHandler(activity2, 3))
                        .addOnFailureListener(new PasswordFailureHandler(activity2, 0));
                break;
        }
    }

    public PasswordSuccessHandler(PasswordActivity activity, String password, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.password = password;
    }
}
