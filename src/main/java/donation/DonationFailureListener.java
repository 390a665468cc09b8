/*
 * Reports a failed donation task back to the activity, with the mode chosen by whoever attaches it
 * deciding the reaction. The reaction is a toast with the error text, re-enabling the custom
 * donate button with a toast, or replacing the total text with a fixed string.
 */
package donation;

import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bindings.ActivityAdminMessageBinding;
import com.chat.chinadating.Donators.DonationActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class DonationFailureListener implements OnFailureListener {
    public final int mode;
    public final DonationActivity activity;

    public DonationFailureListener(DonationActivity donationActivity, int mode) {
        this.mode = mode;
        this.activity = donationActivity;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        DonationActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                String[] productIds = DonationActivity.PRODUCT_IDS;
                Toast.makeText(activity, activity.getString(2131887097) + exc.getMessage(), 0).show();
                return;
            case 1:
                // Mode 1 follows the custom-amount transaction, so the button disabled before it
                // must be turned back on; the check skips UI work once the activity is going away.
                if (activity.views != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    ((Button) activity.views.customDonateButton).setEnabled(true);
                    Toast.makeText(activity, activity.getString(2131886347) + exc.getMessage(), 0).show();
                    return;
                }
                return;
            default:
                ActivityAdminMessageBinding binding = activity.views;
                if (binding != null) {
                    ((TextView) binding.totalText).setText(2131887109);
                    return;
                }
                return;
        }
    }
}
