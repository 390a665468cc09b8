/*
 * Turns a donate button tap into one of two donation paths, chosen by the mode fixed at
 * construction. Modes 0 to 6 each start the activity's purchase flow for a fixed product id, from
 * donate_1 up to donate_250. Any other mode reads a custom amount from the activity's input field.
 * It then runs a Firestore transaction that moves that amount from the signed-in user's wallet
 * into their donator record, with DonationSuccessListener mode 2 and DonationFailureListener mode
 * 1 handling the outcome.
 */
package donation;

import com.google.firebase.auth.FirebaseUser;


import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chat.chinadating.Donators.DonationActivity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

public final class DonateClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; every value outside 0 to 6 falls to the custom-amount path,
     * so a new preset needs its own case here.
     */
    public final int mode;
    public final DonationActivity activity;

    public DonateClickListener(DonationActivity donationActivity, int mode) {
        this.mode = mode;
        this.activity = donationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DonationActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_1");
                return;
            }
            case 1: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_5");
                return;
            }
            case 2: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_10");
                return;
            }
            case 3: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_25");
                return;
            }
            case 4: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_50");
                return;
            }
            case 5: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_100");
                return;
            }
            case 6: {
                String[] productIds = DonationActivity.PRODUCT_IDS;
                activity.launchPurchaseFlow("donate_250");
                return;
            }
            default:
                // Does nothing if the view binding is gone or the activity is finishing. It also
                // returns silently when no user is signed in, since both documents in the
                // transaction are keyed by that user's uid.
                if (activity.views != null && !activity.isFinishing()) {
                    FirebaseUser user = activity.auth.getCurrentUser();
                    if (user != null) {
                        String userId = user.getUid();
                        String amountText = ((EditText) activity.views.customAmountInput).getText().toString().trim();
                        // Blank input, after trimming, skips parsing and shows the toast at the
                        // end of this block.
                        if (!amountText.isEmpty()) {
                            try {
                                double parseDouble = Double.parseDouble(amountText);
                                // Zero and negative amounts stop here with a toast; text such as
                                // "12.5" parses to 12.5 and goes on, while "abc" throws and is
                                // caught below.
                                if (parseDouble <= 0.0d) {
                                    Toast.makeText(activity, 2131886150, 0).show();
                                    return;
                                }
                                ((Button) activity.views.customDonateButton).setEnabled(false);
                                // The button was disabled just above, so a second tap cannot start
                                // another transaction before this one ends; both the success and
                                // the failure listener turn it back on.
                                FirebaseFirestore firebaseFirestore = activity.firestore;
                                DocumentReference document = firebaseFirestore.collection("users").document(userId);
                                firebaseFirestore.runTransaction(new DonationTransaction(activity, document, firebaseFirestore.collection("donators").document(userId), parseDouble)).addOnSuccessListener(new DonationSuccessListener(activity, 2)).addOnFailureListener(new DonationFailureListener(activity, 1));
                                return;
                            } catch (NumberFormatException unused) {
                                Toast.makeText(activity, 2131886506, 0).show();
                                return;
                            }
                        }
                        Toast.makeText(activity, 2131886756, 0).show();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
