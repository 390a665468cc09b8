/*
 * Retries a failed task for a purchase with exponential backoff, but only while the activity's
 * isAlive flag is true. While attempt is below 3, a UiActionRunnable carrying the activity,
 * purchase and attempt is posted on the main handler. Once attempt reaches 3, the buttons are
 * disabled and a long toast is shown.
 */
package app.tasks;

import app.chat.handlers.UiActionRunnable;

import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Extend.SubscriptionActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class RetryOnFailureListener implements OnFailureListener {
    public final SubscriptionActivity activity;
    public final int attempt;
    public final Purchase purchase;

    @Override
    public final void onFailure(Exception exc) {
        SubscriptionActivity subscriptionActivity = this.activity;
        if (subscriptionActivity.isAlive.get()) {
            int i = this.attempt;
            if (i < 3) {
                final Purchase purchase = this.purchase;
                // The delay is 2 to the power of attempt, times 1000 ms: attempt 0 waits 1000 ms,
                // 1 waits 2000 ms and 2 waits 4000 ms.
                subscriptionActivity.mainHandler.postDelayed(new UiActionRunnable(subscriptionActivity, purchase, i, 3), ((long) Math.pow(2.0d, i)) * 1000);
                return;
            }
            subscriptionActivity.setButtonsEnabled(false);
            Toast.makeText(subscriptionActivity, 2131887098, 1).show();
        }
    }

    public RetryOnFailureListener(SubscriptionActivity subscriptionActivity, int i, Purchase purchase) {
        this.activity = subscriptionActivity;
        this.attempt = i;
        this.purchase = purchase;
    }
}
