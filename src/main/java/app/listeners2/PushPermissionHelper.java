/*
 * One object plays three roles. As an Rx Action it asks for the notification permission through
 * the activity's launcher. As a result callback it toasts the user's answer. As a
 * CompletableOnSubscribe it requests the messaging token and leaves completing the emitter to the
 * success and failure dispatchers.
 */
package app.listeners2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.chat.chinadating.Main.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.activity.result.ActivityResultCallback;

import app.listeners.SuccessDispatcher;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.core.CompletableEmitter;

import io.reactivex.rxjava3.core.CompletableOnSubscribe;

import io.reactivex.rxjava3.functions.Action;

/** Requests the notification permission, reports the user's answer and fetches the messaging token. */
public final class PushPermissionHelper implements ActivityResultCallback, CompletableOnSubscribe, Action {
    public final MainActivity activity;

    public PushPermissionHelper(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        // Unboxing expects a Boolean; any other result type, or null, throws.
        boolean granted = (boolean) result;
        String message = granted
                ? "Notifications permission granted"
                : "Can't get notifications without permission";
        // A grant gets a short toast, a refusal a long one.
        Toast.makeText(activity, message, granted ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    @Override
    public void subscribe(CompletableEmitter emitter) {
        // The token arrives asynchronously; the emitter completes or fails only through the
        // dispatchers, with codes 12 and 7.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new SuccessDispatcher(12, activity, emitter))
                .addOnFailureListener(new app.chat.handlers.FailureDispatcher(emitter, 7));
    }

    @Override
    public void run() {
        // Only ask for these permissions on runtime when running Android 13 or higher
        if (Build.VERSION.SDK_INT > 32) {
            // Launches the request only while the permission is missing, so repeated runs don't
            // prompt a user who has already allowed it.
            if (ContextCompat.checkSelfPermission(
                            activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                activity.signInLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
}
