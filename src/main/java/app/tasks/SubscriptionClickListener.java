/*
 * Handles the buttons of a subscription screen, and type picks the action. 0 and 1 start the
 * verified and VIP purchase flows with the product details stored on the activity. 2 and 3 open
 * the donators and donation screens, and any other value finishes the activity.
 */
package app.tasks;

import android.content.Intent;
import android.view.View;

import com.chat.chinadating.Donators.DonationActivity;
import com.chat.chinadating.Donators.DonatorsActivity;
import com.chat.chinadating.Extend.SubscriptionActivity;

public final class SubscriptionClickListener
        implements View.OnClickListener {

    public final int type;
    public final SubscriptionActivity activity;

    public SubscriptionClickListener(
            SubscriptionActivity activity,
            int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {

            case 0: {
                // PurchaseListener fills selectedProduct when product details arrive. The value is
                // passed on as it stands, including before that happens.
                activity.startSubscriptionPurchase("subscription_verified", activity.selectedProduct);
                return;
            }

            case 1: {
                activity.startSubscriptionPurchase("subscription_vip", activity.pendingProduct);
                return;
            }

            case 2: {
                activity.startActivity(new Intent(activity, DonatorsActivity.class));
                return;
            }

            case 3: {
                activity.startActivity(new Intent(activity, DonationActivity.class));
                return;
            }

            default: {
                activity.finish();
                return;
            }

        }
    }
}
