/*
 * Handles successful donation tasks for the activity, with the mode deciding how the result is
 * read. Mode 0 takes a user document and shows its wallet_credit. Mode 1 follows a callable
 * function result, and any other mode follows the custom-amount transaction. Those last two both
 * clear the cached total and call loadDonationTotal so the shown value is fetched again.
 */
package donation;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chat.chinadating.Donators.DonationActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import com.google.firebase.functions.HttpsCallableResult;

public final class DonationSuccessListener implements OnSuccessListener {
    public final int mode;
    public final DonationActivity activity;

    public DonationSuccessListener(DonationActivity donationActivity, int mode) {
        this.mode = mode;
        this.activity = donationActivity;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        DonationActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                DocumentSnapshot documentSnapshot = (DocumentSnapshot) obj;
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.getClass();
                if (documentSnapshot.exists() && activity.views != null) {
                    Double d = documentSnapshot.getDouble("wallet_credit");
                    activity.donationTotal = d;
                    // A missing wallet_credit field caches null but displays 0.0.
                    activity.showDonationTotal(d != null ? d.doubleValue() : 0.0d);
                    return;
                }
                return;
            }
            case 1: {
                HttpsCallableResult purchaseRecord = (HttpsCallableResult) obj;
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.getClass();
                Toast.makeText(activity, 2131886282, 0).show();
                // The callable result itself is not read; success only triggers a toast and a
                // reload.
                activity.donationTotal = null;
                activity.loadDonationTotal();
                return;
            }
            default:
                // Same guard as the failure path; while the activity is alive, the button disabled
                // before the transaction is re-enabled and the amount field is emptied.
                if (activity.views != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ((Button) activity.views.customDonateButton).setEnabled(true);
                    Toast.makeText(activity, 2131886348, 0).show();
                    ((EditText) activity.views.customAmountInput).setText("");
                    activity.donationTotal = null;
                    activity.loadDonationTotal();
                    return;
                }
                return;
        }
    }
}
