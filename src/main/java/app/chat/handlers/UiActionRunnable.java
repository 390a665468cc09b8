/*
 * Runs a UI action on one of several screens, chosen by kind. Kinds 0, 1 and 5 show the string
 * resource given by code through a Toast stored on the screen, creating it once and then changing
 * its text, so quick repeats replace the visible message instead of queueing new ones. Kind 2 does
 * the same for SettingsActivity and ignores exceptions. Kind 3 retries subscription verification
 * with a higher count. Kind 6 and the default load a photo into slot code, but only while the
 * activity is neither finishing nor destroyed.
 */
package app.chat.handlers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
/* Library code (profileinstaller, imports of case 4): out of the build, see README.
import app.fileloader.ResourceLoader;
import app.fileloader.ResultReceiver2;
*/
import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Profile.ProfileEditActivity;
import com.chat.chinadating.Settings.AccountSettings;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.SettingsActivity;

import java.io.Serializable;

public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final int code;

    /**
     * Takes payload before code, the reverse of the other constructor; target is limited to
     * AppCompatActivity here.
     */
    public UiActionRunnable(AppCompatActivity holder, Object payload, int code, int kind) {
        this.kind = kind;
        this.target = holder;
        this.payload = payload;
        this.code = code;
    }

    /**
     * Takes code before kind and payload last; both constructors fill the same fields.
     */
    public UiActionRunnable(Object target, int code, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Context ctx;
        int messageRes;

        switch (this.kind) {
            case 0:
                AccountSettings settings = (AccountSettings) this.target;
                ctx = (Context) this.payload;
                messageRes = this.code;
                if (settings.toast == null) {
                    // Built from the application context; duration 0 is Toast.LENGTH_SHORT.
                    settings.toast = Toast.makeText(ctx.getApplicationContext(), messageRes, 0);
                } else {
                    // Reusing the stored toast means a second message, e.g. two quick errors,
                    // replaces the first text in the same toast.
                    settings.toast.setText(messageRes);
                }
                settings.toast.show();
                return;

            case 1:
                NotificationActivity notifActivity = (NotificationActivity) this.target;
                ctx = (Context) this.payload;
                messageRes = this.code;
                if (notifActivity.toast == null) {
                    notifActivity.toast = Toast.makeText(ctx.getApplicationContext(), messageRes, 0);
                } else {
                    notifActivity.toast.setText(messageRes);
                }
                notifActivity.toast.show();
                return;

            case 2:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                Context context = (Context) this.payload;
                int resId = this.code;
                Handler handler = SettingsActivity.mainHandler;
                try {
                    if (settingsActivity.pendingToast == null) {
                        // Unlike the other toast kinds, this uses the given context directly
                        // rather than its application context.
                        settingsActivity.pendingToast = Toast.makeText(context, resId, 0);
                    } else {
                        settingsActivity.pendingToast.setText(resId);
                    }
                    settingsActivity.pendingToast.show();
                } catch (Exception e) {
                }
                return;

            case 3:
                SubscriptionActivity subscriptionActivity = (SubscriptionActivity) this.target;
                // A retry posted before the screen died is dropped once isAlive is false.
                if (subscriptionActivity.isAlive.get()) {
                    int retryCount = this.code;
                    // The count is passed on raised by one, e.g. code 2 leads to a verification
                    // call with 3.
                    subscriptionActivity.verifySubscription((Purchase) this.payload, retryCount + 1);
                }
                return;

            /* Library code (profileinstaller: case 4, created only by app.fileloader.ResourceLoader): out of the build, see README.
            case 4:
                ResultReceiver2 receiver = ((ResourceLoader) this.target).listener;
                Serializable data = (Serializable) this.payload;
                receiver.send(this.code, data);
                return;

            */
            case 5:
                ProfileEditActivity editActivity = (ProfileEditActivity) this.target;
                ctx = (Context) this.payload;
                messageRes = this.code;
                if (editActivity.toast == null) {
                    editActivity.toast = Toast.makeText(ctx.getApplicationContext(), messageRes, 0);
                } else {
                    editActivity.toast.setText(messageRes);
                }
                editActivity.toast.show();
                return;

            case 6:
                int defaultMode = ProfileEditActivity.defaultMode;
                ProfileEditActivity editActivity2 = (ProfileEditActivity) this.target;
                // Loading is skipped once the activity is finishing or destroyed, since its views
                // may no longer be usable.
                if (!editActivity2.isFinishing() && !editActivity2.isDestroyed()) {
                    editActivity2.loadPhoto(this.code, (String) this.payload);
                }
                return;

            default:
                int defaultMode2 = ProfileEditActivity.defaultMode;
                ProfileEditActivity editActivity3 = (ProfileEditActivity) this.target;
                if (!editActivity3.isFinishing() && !editActivity3.isDestroyed()) {
                    // The default kind expects a Uri payload and passes its string form, whereas
                    // kind 6 receives the string directly.
                    String uriString = ((Uri) this.payload).toString();
                    editActivity3.loadPhoto(this.code, uriString);
                }
                return;
        }
    }
}
