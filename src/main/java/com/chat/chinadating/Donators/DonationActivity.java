/*
 * Runs a donation screen that charges one-time Google Play Billing products and shows the user's
 * donation total. onCreate binds the views, builds and connects the billing client, gives eight
 * buttons click handlers, then loads the total from a cached value or the user's Firestore
 * document. launchPurchaseFlow finds a product's details by id and opens the Play purchase sheet.
 * The result comes back through onPurchasesUpdated, which sends each completed, unacknowledged
 * purchase and its token to the verifyPurchase callable function. The views binding is set in
 * onCreate and cleared in onDestroy, so showDonationTotal and onStop check it for null before use.
 */
package com.chat.chinadating.Donators;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
/* Library code (imports used only by the library code below): out of the build, see README.
import billing.BillingOptions;
import billing.ProductItem;
*/

/* Library code (imports used only by the library code below): out of the build, see README.
import insets.Api30InsetsController;
*/
import androidx.core.view.WindowInsetsControllerCompat;


import com.google.firebase.auth.FirebaseUser;

import refs.ActivityRef;

import com.google.firebase.functions.FirebaseFunctions;



import androidx.viewbinding.ViewBindings;

import bindings.ActivityAdminMessageBinding;

import donation.DonateClickListener;
import donation.DonationFailureListener;
import donation.DonationSuccessListener;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
/* Library code (imports used only by the library code below): out of the build, see README.
import com.google.android.gms.internal.play_billing.zzbg;
*/
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;



import menus.PopupMenuWrapper;

import androidx.appcompat.app.AppCompatActivity;


import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * setupBillingClient registers this instance as its own PurchasesUpdatedListener, so every
 * purchase result from the billing client arrives in onPurchasesUpdated here.
 */
public final class DonationActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Seven ids, ordered from the smallest to the largest amount; onCreate hands
     * DonateClickListener indices 0 to 6 to the fixed-amount buttons in this same order.
     */
    public static final String[] PRODUCT_IDS = {
        "donate_1", "donate_5", "donate_10", "donate_25",
        "donate_50", "donate_100", "donate_250"
    };

    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    public final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Used only to call the verifyPurchase HTTPS callable after a purchase completes.
     */
    public final FirebaseFunctions purchaseVerifier = FirebaseFunctions.getInstance();

    /**
     * A raw list that launchPurchaseFlow casts to ProductDetails; while it is empty, every product
     * id fails the lookup and shows the not-found toast.
     */
    public final ArrayList productDetailsList = new ArrayList();
    /**
     * Null means the total is not known yet; once it is non-null, loadDonationTotal shows it
     * without reading Firestore again.
     */
    public Double donationTotal = null;

    /**
     * Stays null until setupBillingClient runs, so launchPurchaseFlow must not be called before
     * onCreate has finished; onDestroy checks it before ending the connection.
     */
    public BillingClient billingClient;
    public ActivityAdminMessageBinding views;

    /**
     * Requires a signed-in user and a loaded ProductDetails entry whose id matches productId, then
     * launches the Play purchase sheet for that single product; both early exits show a toast and
     * launch nothing.
     */
    public final void launchPurchaseFlow(String productId) {
        FirebaseUser firebaseUser = this.auth.getCurrentUser();
        if (firebaseUser == null) {
            Toast.makeText(this, 2131886770, 0).show();
            return;
        }

        // Linear search by exact id equality; if the list holds duplicate ids, the first match
        // wins.
        Iterator it = this.productDetailsList.iterator();
        ProductDetails productDetails = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProductDetails next = (ProductDetails) it.next();
            if (next.getProductId().equals(productId)) {
                productDetails = next;
                break;
            }
        }

        // Reached when the list is empty or holds no entry for this id, for example "donate_5"
        // before any details are loaded.
        if (productDetails == null) {
            Toast.makeText(this, 2131886796, 0).show();
            return;
        }

        // The flow is built for exactly one product, wrapped below in a singleton list.
        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        paramsBuilder.setProductDetails(productDetails);
        /* Library code (billing, inlined body of ProductDetailsParams.Builder.setProductDetails/build): out of the build, see README.
        paramsBuilder.first = productDetails;

        if (productDetails.getOneTimeOfferDetails() != null) {
            String offerToken = productDetails.getOneTimeOfferDetails().offerToken;
            if (offerToken != null) {
                paramsBuilder.second = offerToken;
            }
        }

        zzbg.zzc((ProductItem) paramsBuilder.first,
                "ProductDetails is required for constructing ProductDetailsParams.");
        */

        List productParamsList = Collections.singletonList(paramsBuilder.build());
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
        /* Library code (billing, inlined body of BillingFlowParams.newBuilder): out of the build, see README.
        BillingOptions billingOptions = new BillingOptions();
        billingOptions.enabled = true;
        flowBuilder.options = billingOptions;
        */
        flowBuilder.setProductDetailsParamsList(productParamsList);
        BillingFlowParams flowParams = flowBuilder.build();
        // The BillingResult returned here is ignored; success, cancellation or error is reported
        // later through onPurchasesUpdated.
        this.billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Resolves the total in order: signed out shows 0.0, a cached donationTotal is shown directly,
     * otherwise the user's document is fetched asynchronously.
     */
    public final void loadDonationTotal() {
        FirebaseUser firebaseUser = this.auth.getCurrentUser();
        if (firebaseUser == null) {
            // A signed-out user sees 0.0, and donationTotal is left untouched, so a real total
            // cached earlier survives.
            showDonationTotal(0.0d);
            return;
        }

        Double total = this.donationTotal;
        if (total != null) {
            showDonationTotal(total);
            return;
        }

        // Reads users/{uid}; the listener callbacks run after this method returns, possibly after
        // onDestroy has cleared views.
        this.firestore.collection("users").document(firebaseUser.getUid())
                .get()
                .addOnSuccessListener(new DonationSuccessListener(this, 0))
                .addOnFailureListener(new DonationFailureListener(this, 2));
    }

    public final void setupBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        // Pending one-time purchases are allowed, which is why onPurchasesUpdated checks for the
        // PURCHASED state before verifying anything.
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());
        this.billingClient = builder.build();
        // The connection is made asynchronously, and its state callbacks go to the ActivityRef
        // passed here; the client may not be ready yet when this method returns.
        this.billingClient.startConnection(new ActivityRef(this, 14));
    }

    /**
     * The total is passed to getString as a boxed Double format argument, so a total of 25.0 is
     * rendered by whatever format the string resource defines; the call does nothing once views is
     * null.
     */
    public final void showDonationTotal(double total) {
        ActivityAdminMessageBinding binding = this.views;
        if (binding != null) {
            ((TextView) binding.totalText).setText(getString(2131887110, Double.valueOf(total)));
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View root = getLayoutInflater().inflate(2131492898, null, false);
        // Each lookup records its id first so a missing view can be reported by name.
        int id = 2131296455;
        // Lookups run in a fixed order, and the first missing view ends the chain and falls
        // through to the exception at the bottom; some views are checked for presence but never
        // stored in the binding.
        if (ViewBindings.findChildViewById(root, 2131296455) != null) {
            id = 2131296585;
            if (ViewBindings.findChildViewById(root, 2131296585) != null) {
                id = 2131296590;
                Button donate1Button = (Button) ViewBindings.findChildViewById(root, 2131296590);
                if (donate1Button != null) {
                    id = 2131296591;
                    Button donate10Button = (Button) ViewBindings.findChildViewById(root, 2131296591);
                    if (donate10Button != null) {
                        id = 2131296592;
                        Button donate100Button = (Button) ViewBindings.findChildViewById(root, 2131296592);
                        if (donate100Button != null) {
                            id = 2131296593;
                            Button donate25Button = (Button) ViewBindings.findChildViewById(root, 2131296593);
                            if (donate25Button != null) {
                                id = 2131296594;
                                Button donate250Button = (Button) ViewBindings.findChildViewById(root, 2131296594);
                                if (donate250Button != null) {
                                    id = 2131296595;
                                    Button donate5Button = (Button) ViewBindings.findChildViewById(root, 2131296595);
                                    if (donate5Button != null) {
                                        id = 2131296596;
                                        Button donate50Button = (Button) ViewBindings.findChildViewById(root, 2131296596);
                                        if (donate50Button != null) {
                                            id = 2131296597;
                                            Button customDonateButton = (Button) ViewBindings.findChildViewById(root, 2131296597);
                                            if (customDonateButton != null) {
                                                id = 2131296598;
                                                EditText customAmountInput = (EditText) ViewBindings.findChildViewById(root, 2131296598);
                                                if (customAmountInput != null) {
                                                    id = 2131297221;
                                                    if (ViewBindings.findChildViewById(root, 2131297221) != null) {
                                                        id = 2131297523;
                                                        if (ViewBindings.findChildViewById(root, 2131297523) != null) {
                                                            id = 2131297604;
                                                            TextView totalText = (TextView) ViewBindings.findChildViewById(root, 2131297604);
                                                            if (totalText != null) {
                                                                id = 2131297605;
                                                                if (ViewBindings.findChildViewById(root, 2131297605) != null) {
                                                                    id = 2131297608;
                                                                    if (ViewBindings.findChildViewById(root, 2131297608) != null) {
                                                                        // The inflated root is assumed to be a ScrollView,
                                                                        // and the cast throws ClassCastException if the
                                                                        // layout's root is some other view type.
                                                                        ScrollView scrollView = (ScrollView) root;
                                                                        ActivityAdminMessageBinding binding = new ActivityAdminMessageBinding();
                                                                        binding.donate1Button = donate1Button;
                                                                        binding.donate10Button = donate10Button;
                                                                        binding.donate100Button = donate100Button;
                                                                        binding.donate25Button = donate25Button;
                                                                        binding.donate250Button = donate250Button;
                                                                        binding.donate5Button = donate5Button;
                                                                        binding.donate50Button = donate50Button;
                                                                        binding.customDonateButton = customDonateButton;
                                                                        binding.customAmountInput = customAmountInput;
                                                                        binding.totalText = totalText;
                                                                        this.views = binding;
                                                                        // views is assigned before this call, so anything
                                                                        // that runs from here on can use the binding.
                                                                        setContentView(scrollView);
                                                                        // The billing client is created before the click
                                                                        // listeners are attached below, so a button press
                                                                        // never finds billingClient null.
                                                                        setupBillingClient();
                                                                        final Window window = this.getWindow();
                                                                        // The white status bar background pairs with the
                                                                        // light-status-bar appearance set below, which
                                                                        // switches the bar's icons to a dark colour.
                                                                        window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.white));
                                                                        final View decorView = window.getDecorView();
                                                                        /* Library code (core, WindowInsetsControllerCompat builds its SoftwareKeyboardControllerCompat): out of the build, see README.
                                                                        final AccountBinding accountBinding = new AccountBinding(decorView);
                                                                        */
                                                                        final View accountBinding = decorView;
                                                                        final int sdkInt = Build.VERSION.SDK_INT;
                                                                        final WindowInsetsControllerCompat insetsController;
                                                                        // Every API-level branch builds the same compat
                                                                        // controller from the window and its decor view, so
                                                                        // the result does not depend on the SDK version.
                                                                        if (sdkInt >= 30) {
                                                                            final WindowInsetsController platformController = window.getInsetsController();
                                                                            insetsController = new WindowInsetsControllerCompat(window, accountBinding);
                                                                            /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                                                                            ((Api30InsetsController) insetsController).window = window;
                                                                            */
                                                                        } else if (sdkInt >= 26) {
                                                                            insetsController = new WindowInsetsControllerCompat(window, accountBinding);
                                                                        } else if (sdkInt >= 23) {
                                                                            insetsController = new WindowInsetsControllerCompat(window, accountBinding);
                                                                        } else {
                                                                            insetsController = new WindowInsetsControllerCompat(window, accountBinding);
                                                                        }
                                                                        insetsController.setAppearanceLightStatusBars(true);
                                                                        ((Button) this.views.donate1Button).setOnClickListener(new DonateClickListener(this, 0));
                                                                        ((Button) this.views.donate5Button).setOnClickListener(new DonateClickListener(this, 1));
                                                                        ((Button) this.views.donate10Button).setOnClickListener(new DonateClickListener(this, 2));
                                                                        ((Button) this.views.donate25Button).setOnClickListener(new DonateClickListener(this, 3));
                                                                        ((Button) this.views.donate50Button).setOnClickListener(new DonateClickListener(this, 4));
                                                                        ((Button) this.views.donate100Button).setOnClickListener(new DonateClickListener(this, 5));
                                                                        ((Button) this.views.donate250Button).setOnClickListener(new DonateClickListener(this, 6));
                                                                        ((Button) this.views.customDonateButton).setOnClickListener(new DonateClickListener(this, 7));
                                                                        // Runs last, after views is set, so a cached or
                                                                        // signed-out total can be written to totalText right
                                                                        // away.
                                                                        loadDonationTotal();
                                                                        return;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup above returns null; id still holds that view's id, and
        // getResourceName turns it into a readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears the shared foreground flag whenever this screen leaves the foreground; onResume
        // sets it back.
        ActivityTracker.instance.setForeground(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sets the shared foreground flag each time this screen comes back to the front.
        ActivityTracker.instance.setForeground(true);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        // A response code of 0 is the billing library's OK code; any other value is handled as a
        // failure.
        int responseCode = result.getResponseCode();
        // A null purchase list counts as a failure even when the code is OK, so the loop below
        // never sees null.
        if (responseCode != 0 || list == null) {
            // Code 1 is the library's user-cancelled code and gets its own message; every other
            // failure shares a second message.
            Toast.makeText(this, responseCode == 1 ? 2131886803 : 2131886804, 0).show();
            return;
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            // Pending purchases are skipped here and are not verified until an update reports them
            // as PURCHASED.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Already acknowledged purchases are skipped, so a repeated delivery of the same
                // purchase does not trigger a second verification.
                if (!purchase.isAcknowledged()) {
                    final int optInt = purchase.getQuantity();

                    HashMap hashMap = new HashMap();
                    // Only the first product id is sent, which fits the single-product flows that
                    // launchPurchaseFlow builds.
                    hashMap.put("productId", purchase.getProducts().get(0));
                    hashMap.put("purchaseToken", purchase.getPurchaseToken());
                    hashMap.put("packageName", getPackageName());
                    hashMap.put("isSubscription", Boolean.FALSE);
                    // The quantity comes from the purchase itself, so a purchase of quantity 3
                    // reports 3 to the function.
                    hashMap.put("quantity", Integer.valueOf(optInt));

                    FirebaseFunctions verifier = this.purchaseVerifier;
                    // One asynchronous call is made for each qualifying purchase, with its payload
                    // of product id, token, package name, a false subscription flag and quantity;
                    // the listeners handle each call's outcome separately.
                    verifier.getHttpsCallable("verifyPurchase")
                            .call(hashMap)
                            .addOnSuccessListener(new DonationSuccessListener(this, 1))
                            .addOnFailureListener(new DonationFailureListener(this, 0));
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Guards against billingClient being null when onCreate threw before setupBillingClient
        // ran.
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
        }
        // Clearing the binding makes any later Firestore or billing callback that goes through
        // showDonationTotal skip its UI update.
        this.views = null;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Each time the activity stops, the custom-amount button is set back to enabled, whatever
        // state it was left in.
        ActivityAdminMessageBinding binding = this.views;
        if (binding != null) {
            ((Button) binding.customDonateButton).setEnabled(true);
        }
    }
}
