/*
 * Turns a failed Google Play services task into the recovery step for one of many screens,
 * fragments, view holders or Rx emitters. The constructor stores a target object and an integer
 * kind. onFailure switches on that kind, casts the target to the type that case expects, and then
 * posts work, shows a toast, resets flags or re-enables controls. The caller must pair kind and
 * target correctly, because a mismatched pair fails with a ClassCastException at the cast.
 */
package app.chat.handlers;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.I_2;

import com.chat.chinadating.Delete.DeleteActivity;
import com.chat.chinadating.Extend.SearchActivity;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.chat.chinadating.Legals.PolicyActivity;
import com.chat.chinadating.Legals.TermsActivity;
import com.chat.chinadating.Posts.PostViewHolder;
import com.chat.chinadating.Profile.ProfileActivity;
import com.chat.chinadating.Settings.NotificationActivity;
import com.chat.chinadating.Settings.PrivacyActivity;
import com.chat.chinadating.Settings.ReportActivity;
import com.chat.chinadating.Settings.SupportActivity;
import com.chat.chinadating.Start.LocationActivity;
import com.chat.chinadating.Start.StartActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

import androidx.activity.result.IntentSenderRequest;
import app.listeners.UiTaskRunner;
import app.posts.SuccessListener;
import app.posts.PostsFragment;
import app.users.UsersFragment;
import bindings.ActivityCommentsBinding;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.CompletableEmitter;
import menus.PopupMenuWrapper;
import results.StringCallback;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FailureDispatcher implements OnFailureListener {
   /**
    * Selects the branch taken in onFailure and stays fixed for the listener's lifetime.
    */
   public final int kind;
   /**
    * Its runtime type depends on kind; each branch casts it without checking.
    */
   public final Object target;

   public FailureDispatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onFailure(Exception exception) {
      switch (this.kind) {
         case 0: {
            NotificationActivity activity = (NotificationActivity)this.target;
            if (!activity.destroyed.get()) {
               // Does nothing once the activity reports destroyed. Otherwise it defers the
               // reaction to the activity's handler as NotificationRunnable kind 1, which calls
               // throttleNotify.
               activity.handler.post(new NotificationRunnable(activity, 1));
            }
            return;
         }
         case 1: {
            PrivacyActivity activity = (PrivacyActivity)this.target;
            if (!activity.destroyed.get()) {
               // Same guard as kind 0, handing the reaction to PrivacyTaskRunnable kind 1 on the
               // activity's main handler.
               activity.mainHandler.post(new PrivacyTaskRunnable(activity, 1));
            }
            return;
         }
         case 2: {
            int reportCode = ReportActivity.DEFAULT_VALUE;
            ((ReportActivity)this.target).showToast(2131886818);
            return;
         }
         case 3: {
            SupportActivity activity = (SupportActivity)this.target;
            // Clears the in-flight flag and re-enables the send button so another attempt can
            // start; the button is touched only while the binding is still set.
            activity.sending.set(false);
            Toast.makeText(activity.getApplicationContext(), 2131886897, 0).show();
            databinding.ActivityCommentsBinding binding = activity.binding;
            if (binding != null) {
               ((Button)binding.button).setEnabled(true);
            }
            return;
         }
         case 4: {
            int defaultCode = LocationActivity.DEFAULT_CODE;
            LocationActivity activity = (LocationActivity)this.target;
            // Only a resolvable failure is handled: its resolution PendingIntent is wrapped in an
            // IntentSenderRequest and launched through the activity's launcher, so the result
            // comes back there. Any other exception is ignored.
            if (exception instanceof ResolvableApiException) {
               ApiException apiException = (ResolvableApiException)exception;
               try {
                  PendingIntent pendingIntent = apiException.getStatus().getResolution();
                  IntentSender intentSender = pendingIntent.getIntentSender();
                  IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender).build();
                  activity.locationSettingsLauncher.launch(request);
               } catch (Exception e) {
                  // If reading the resolution or launching the request throws, the system location
                  // settings screen is opened directly instead.
                  activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
               }
            }
            return;
         }
         case 5: {
            int defaultCode = StartActivity.DEFAULT_CODE;
            StartActivity activity = (StartActivity)this.target;
            Toast.makeText(activity, exception.getMessage(), 0).show();
            return;
         }
         case 6: {
            UsersFragment fragment = (UsersFragment)this.target;
            // Passes the exception to a UiTaskRunner of kind 21 through postIfAttached rather than
            // touching the fragment directly.
            fragment.postIfAttached(new UiTaskRunner(21, fragment, exception));
            return;
         }
         case 7:
            ((CompletableEmitter)this.target).onError(exception);
            return;
         case 8: {
            List entries = DeleteActivity.CATEGORIES;
            DeleteActivity parentActivity = (DeleteActivity)this.target;
            // Checks both finishing and destroyed so no message is shown on a screen that is going
            // away.
            if (!parentActivity.isFinishing() && !parentActivity.isDestroyed()) {
               parentActivity.showMessage("Google sign-in initialization failed");
            }
            return;
         }
         case 9:
            ((SearchActivity)this.target).userLoaded = false;
            return;
         case 10: {
            SubscriptionActivity subActivity = (SubscriptionActivity)this.target;
            // The pending flag is cleared on both paths. A dead or unbound activity gets nothing
            // more, while a live one also disables its buttons and shows a toast.
            if (!subActivity.isAlive.get() || subActivity.binding == null) {
               subActivity.isRequestPending = false;
               return;
            }

            subActivity.isRequestPending = false;
            subActivity.setButtonsEnabled(false);
            Toast.makeText(subActivity, 2131886408, 0).show();
            return;
         }
         case 11:
            ((SingleEmitter)this.target).onError(exception);
            return;
         case 12: {
            int policyCode = PolicyActivity.NO_VALUE;
            PolicyActivity activity = (PolicyActivity)this.target;
            Toast.makeText(activity, "Error: " + exception.getMessage(), 0).show();
            return;
         }
         case 13: {
            int termsCode = TermsActivity.NO_VALUE;
            TermsActivity activity = (TermsActivity)this.target;
            Toast.makeText(activity, "Error: " + exception.getMessage(), 0).show();
            return;
         }
         case 14:
            ((AtomicBoolean)this.target).set(false);
            return;
         case 15: {
            Fragment fragment = (PostsFragment)((I_2)this.target).b;
            // getContext returns null once the fragment is detached, so the toast is skipped then.
            if (fragment.getContext() != null) {
               Toast.makeText(fragment.getContext(), "Failed to delete post", 0).show();
            }
            return;
         }
         case 16: {
            PostViewHolder holder = (PostViewHolder)((I_2)this.target).b;
            // A locked holder gets no toast; kind 18 applies the same rule.
            if (!holder.locked) {
               Toast.makeText(holder.context, 2131886310, 0).show();
            }
            return;
         }
         case 17:
            ((StringCallback)this.target).onResult(null);
            return;
         case 18: {
            PostViewHolder holder = (PostViewHolder)((PopupMenuWrapper)this.target).holder;
            if (!holder.locked) {
               Toast.makeText(holder.context, 2131887050, 0).show();
            }
            return;
         }
         case 19:
            ((SuccessListener)this.target).applyAuthor(null, false);
            return;
         case 20: {
            SuccessListener updater = (SuccessListener)this.target;
            PostViewHolder holder = updater.holder;
            if (!holder.locked) {
               String postId = holder.postId;
               // The holder may have been rebound to another post since the request began. The
               // count is set to 0 only while the holder's postId still equals the one this
               // listener was built with.
               if (updater.postId.equals(postId)) {
                  holder.binding.countView.setText(String.valueOf(0));
               }
            }
            return;
         }
         default:
            ((ProfileActivity)this.target).isOffline = true;
            return;
      }
   }
}
