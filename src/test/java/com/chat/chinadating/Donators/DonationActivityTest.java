/*
 * Checks the donation screen for a user with 12.50 of wallet credit; open stores that user and
 * waits until the total label shows the credit. A paid donation button must refuse. A purchase
 * passed straight to onPurchasesUpdated must fail verification without touching the credit or the
 * donators. A custom amount paid from the wallet must move from wallet_credit into a donators
 * document, and an amount above the credit must be refused with both unchanged.
 */
package com.chat.chinadating.Donators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.chat.chinadating.Profile.ProfileActivityTest;
import com.chat.chinadating.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import testing.AppTest;

/** Premium -> Donate: paid donations answer unpaid (no credit); a donation from the wallet credit moves it to the donators. */
public class DonationActivityTest extends AppTest {
    private String uid;

    private DonationActivity open() {
        uid = signUp("ann@example.com", "secret1");
        // ProfileActivityTest.user gives the base user map, and wallet_credit is added so the
        // wallet path has 12.5 to spend.
        Map<String, Object> me = ProfileActivityTest.user(uid, "Ann");
        me.put("wallet_credit", 12.5);
        put("users/" + uid, me);
        DonationActivity donate = launch(DonationActivity.class, new Intent());
        // The label shows the credit with two decimals and a trailing dollar sign, so 12.5 reads
        // 12.50$.
        waitFor(() -> "Wallet credit: 12.50$".equals(((TextView) donate.findViewById(R.id.total_text)).getText().toString()));
        return donate;
    }

    @Test
    public void paidDonationGivesNoCredit() throws Exception {
        DonationActivity donate = open();
        donate.findViewById(R.id.donate5_button).performClick();
        assertEquals("This donation is not available right now", ShadowToast.getTextOfLatestToast());

        // Built from JSON with purchaseState 0 and a made-up token, and delivered with response
        // code 0, so only the verification step can turn it down.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.2\",\"packageName\":\"com.chat.chinadating\","
                + "\"productId\":\"donate_5\",\"purchaseState\":0,\"purchaseToken\":\"forged\",\"acknowledged\":false,\"quantity\":1}", "sig");
        donate.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The purchase could not be verified: "));
        // The credit stays 12.5 and no donators document appears, so a purchase that fails
        // verification grants nothing.
        assertEquals(12.5, get("users/" + uid).get("wallet_credit"));
        assertNull(get("donators/" + uid));
    }

    @Test
    public void walletDonationMovesTheCreditToTheDonators() {
        DonationActivity donate = open();
        ((EditText) donate.findViewById(R.id.custom_amount_input)).setText("5");
        // Donating 5 out of 12.5 must leave 7.5: the label reads 7.50$ and the stored field holds
        // 7.5.
        donate.findViewById(R.id.custom_donate_button).performClick();
        waitFor(() -> "Wallet credit: 7.50$".equals(((TextView) donate.findViewById(R.id.total_text)).getText().toString()));
        assertEquals("Your donation was sent. Thank you!", ShadowToast.getTextOfLatestToast());
        assertEquals(7.5, get("users/" + uid).get("wallet_credit"));
        // The donators document keeps the amount as a double under donate, the field
        // DonatorsActivityTest ranks by, along with the user's name.
        assertEquals(5.0, get("donators/" + uid).get("donate"));
        assertEquals("Ann", get("donators/" + uid).get("user_name"));
    }

    @Test
    public void aDonationAboveTheWalletCreditIsRefused() {
        DonationActivity donate = open();
        ((EditText) donate.findViewById(R.id.custom_amount_input)).setText("50");
        // 50 is above the 12.5 credit, so the donation must fail with the wallet message and write
        // nothing.
        donate.findViewById(R.id.custom_donate_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Donation failed: "));
        assertEquals("Donation failed: Your wallet credit is too low for this donation", ShadowToast.getTextOfLatestToast());
        assertEquals(12.5, get("users/" + uid).get("wallet_credit"));
        assertNull(get("donators/" + uid));
    }
}
