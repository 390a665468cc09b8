/*
 * Checks that the premium screen grants nothing without a verified purchase. open signs a user up
 * with a stored profile and launches SubscriptionActivity, and the asserts expect user_premium to
 * stay no. One test presses the disabled VIP button and expects the billing toast; the other
 * passes a purchase straight to a PurchaseListener and waits for the refusal.
 */
package com.chat.chinadating.Extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Profile.ProfileActivityTest;
import com.chat.chinadating.R;

import app.tasks.PurchaseListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import testing.AppTest;

/** Me tab -> Premium: billing never connects and the verifier refuses, so the user stays non-premium. */
public class SubscriptionActivityTest extends AppTest {
    private String uid;

    private SubscriptionActivity open() {
        uid = signUp("ann@example.com", "secret1");
        put("users/" + uid, ProfileActivityTest.user(uid, "Ann"));
        return launch(SubscriptionActivity.class, new Intent());
    }

    @Test
    public void subscribingWithoutBillingGivesNoPremium() {
        SubscriptionActivity premium = open();
        Button vip = premium.findViewById(R.id.view_00ae);
        // The button starts disabled, yet performClick still runs its handler, which must only
        // show the billing toast.
        assertFalse(vip.isEnabled());
        vip.performClick();
        assertEquals("Billing is not available right now", ShadowToast.getTextOfLatestToast());
        assertEquals("no", get("users/" + uid).get("user_premium"));
    }

    @Test
    public void aPurchaseTheServerCannotVerifyGivesNoPremium() throws Exception {
        SubscriptionActivity premium = open();
        // purchaseState 0 and response code 0 make this look like a completed purchase, while the
        // made-up token must fail the server check.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.chat.chinadating\","
                + "\"productId\":\"subscription_vip\",\"purchaseState\":0,\"purchaseToken\":\"forged\",\"acknowledged\":false}", "sig");
        new PurchaseListener(premium).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase));
        String refused = "Your purchase could not be verified. Please try again later.";
        // Each poll advances the main looper by a second, so work posted with a delay can run
        // before the toast is compared.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return refused.equals(ShadowToast.getTextOfLatestToast());
        });
        // The refusal leaves the stored flag at no, so no premium was granted.
        assertEquals("no", get("users/" + uid).get("user_premium"));
    }
}
