package app.tasks;

import notification.BillingResponse;
import notification.PurchaseHistoryListener;
import notification.ProductItem;
import notification.PurchasesListener;

import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Extend.SubscriptionActivity;

import java.util.List;

import billing.ProcessLock;

public final class PurchaseListener
        implements PurchasesListener,
                   PurchaseHistoryListener {

    public final SubscriptionActivity activity;

    public PurchaseListener(SubscriptionActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the details of the verified and VIP subscription products once they are loaded.
     */
    @Override
    public void onProductsLoaded(
            BillingResponse billingResult,
            ProcessLock processLock) {
        if (!activity.active.get()) return;

        if (billingResult.responseCode == 0) {
            for (ProductItem value : (List<ProductItem>) processLock.products) {
                if (value.productId.equals("subscription_verified")) {
                    activity.verifiedProduct = value;
                }
                else if (value.productId.equals("subscription_vip")) {
                    activity.vipProduct = value;
                }
            }
        }
    }

    /**
     * Handles verified or VIP subscription purchases that are neither pending nor acknowledged.
     */
    @Override
    public void onPurchasesChanged(
            BillingResponse billingResult,
            List<Purchase> list) {
        if (!activity.active.get()) return;

        if ((billingResult.responseCode == 0) &&
                (list != null)) {
            for (Purchase purchase : list) {
                // A purchase state of 4 marks a pending purchase.
                if(purchase.c.optInt("purchaseState",
                                1) == 4) continue;
                if(purchase.c.optBoolean("acknowledged",
                        true)) continue;
                String productId = (String) purchase.a().get(0);
                if ((productId.equals("subscription_verified")) ||
                        (productId.equals("subscription_vip"))) {
                    if (!activity.active.get()) continue;
                    activity.setLoading(true);
                    activity.handlePurchase(purchase, 0);
                }
            }
        }
    }

    /**
     * Handles purchases that are neither pending nor acknowledged.
     */
    public void acknowledgePendingPurchases(
            BillingResponse billingResult,
            List<Purchase> list) {
        if (!activity.active.get()) return;

        if (billingResult.responseCode == 0) {
                for (Purchase purchase : list) {
                    if (purchase.c.optInt("purchaseState",
                            1) == 4) continue;
                    if (purchase.c.optBoolean("acknowledged",
                            true)) continue;
                    if (!activity.active.get()) continue;
                    activity.setLoading(true);
                    activity.handlePurchase(purchase, 0);
                }
        }
    }
}
