/*
 * Receives billing library callbacks for a subscription screen. Product-detail responses fill the
 * activity's two product slots, and purchase updates send each unhandled verified or VIP purchase
 * to the activity for verification. Each callback first checks the activity's isAlive flag and
 * does nothing once it is false. The slots filled here are the ones SubscriptionClickListener
 * later passes to the purchase flow.
 */
package app.tasks;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Extend.SubscriptionActivity;

import java.util.List;


public final class PurchaseListener
        implements PurchasesUpdatedListener,
                   ProductDetailsResponseListener {

    /**
     * Held strongly for the listener's lifetime; every callback reads its flags and writes its
     * fields through this reference.
     */
    public final SubscriptionActivity activity;

    public PurchaseListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the details of the verified and VIP subscription products once they are loaded.
     */
    @Override
    public void onProductDetailsResponse(
            BillingResult billingResult,
            List processLock) {
        // Billing callbacks arrive asynchronously, so stopping here keeps the product slots from
        // being written after the screen has died.
        if (!activity.isAlive.get()) return;

        if (billingResult.getResponseCode() == 0) {
            // Only response code 0 (OK in the billing library) gets here. Each id is matched
            // exactly, so an unknown id is ignored and a later entry with the same id overwrites
            // an earlier one.
            for (ProductDetails value : (List<ProductDetails>) processLock) {
                if (value.getProductId().equals("subscription_verified")) {
                    activity.selectedProduct = value;
                }
                else if (value.getProductId().equals("subscription_vip")) {
                    activity.pendingProduct = value;
                }
            }
        }
    }

    /**
     * Handles verified or VIP subscription purchases that are neither pending nor acknowledged.
     */
    @Override
    public void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> list) {
        if (!activity.isAlive.get()) return;

        if ((billingResult.getResponseCode() == 0) &&
                (list != null)) {
            for (Purchase purchase : list) {
                // A purchase state of 4 marks a pending purchase.
                if(purchase.getPurchaseState() ==
                                Purchase.PurchaseState.PENDING) continue;
                if(purchase.isAcknowledged()
                        ) continue;
                // Only the first product id of each purchase is checked, so a purchase holding
                // several products is judged by its first.
                String productId = (String) purchase.getProducts().get(0);
                if ((productId.equals("subscription_verified")) ||
                        (productId.equals("subscription_vip"))) {
                    if (!activity.isAlive.get()) continue;
                    activity.setButtonsEnabled(true);
                    activity.verifySubscription(purchase, 0);
                }
            }
        }
    }

    /**
     * Handles purchases that are neither pending nor acknowledged.
     */
    public void acknowledgePendingPurchases(
            BillingResult billingResult,
            List<Purchase> list) {
        if (!activity.isAlive.get()) return;

        if (billingResult.getResponseCode() == 0) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() ==
                            Purchase.PurchaseState.PENDING) continue;
                    if (purchase.isAcknowledged()
                            ) continue;
                    // Rechecked for each purchase, so once the screen dies partway through the
                    // loop, the remaining purchases are skipped.
                    if (!activity.isAlive.get()) continue;
                    activity.setButtonsEnabled(true);
                    activity.verifySubscription(purchase, 0);
                }
        }
    }
}
