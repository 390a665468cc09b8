package com.chat.chinadating.Donators;

import app.chat.handlers.AccountBinding;
import app.chat.handlers.ActivityTracker;

import billing.ActivityRegistry;
import billing.BillingClient;
import billing.BillingClientBuilder;
import billing.BillingFlowParams;
import billing.BillingOptions;
import billing.BillingResult;
import billing.ProductItem;
import billing.ProductParams;

import insets.Api23InsetsController;
import insets.Api26InsetsController;
import insets.Api30InsetsController;
import insets.LegacyInsetsController;

import userprofile.UserProfile;

import account.AuthUser;

import callbacks.ActivityRef;

import verification.CallOptions;
import verification.PurchaseVerifier;

import purchases.PurchaseUpdateHandler;

import process.ProcessLock;

import viewutil.ViewFinder;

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
import com.google.android.gms.internal.play_billing.zzbg;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import controllers.InsetsController;

import activities.ActionHolder;

import menus.PopupMenuWrapper;

import dispatch.ResultDispatcher;

import colors.ColorCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class DonationActivity extends ActionHolder implements ActivityRegistry {
    public static final String[] DONATION_PRODUCT_IDS = {
        "donate_1", "donate_5", "donate_10", "donate_25",
        "donate_50", "donate_100", "donate_250"
    };

    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    public final FirebaseAuth auth = FirebaseAuth.getInstance();
    public final PurchaseVerifier purchaseVerifier = PurchaseVerifier.getInstance();

    public final ArrayList productDetailsList = new ArrayList();
    public Double donationTotal = null;

    public BillingClient billingClient;
    public ActivityAdminMessageBinding views;

    public final void launchPurchaseFlow(String productId) {
        AuthUser firebaseUser = this.auth.f;
        if (firebaseUser == null) {
            Toast.makeText(this, 2131886770, 0).show();
            return;
        }

        Iterator it = this.productDetailsList.iterator();
        ProductItem productDetails = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ProductItem next = (ProductItem) it.next();
            if (next.productId.equals(productId)) {
                productDetails = next;
                break;
            }
        }

        if (productDetails == null) {
            Toast.makeText(this, 2131886796, 0).show();
            return;
        }

        ProcessLock paramsBuilder = new ProcessLock(5, false);
        paramsBuilder.first = productDetails;

        if (productDetails.getOneTimeOfferDetails() != null) {
            String offerToken = productDetails.getOneTimeOfferDetails().offerToken;
            if (offerToken != null) {
                paramsBuilder.second = offerToken;
            }
        }

        zzbg.zzc((ProductItem) paramsBuilder.first,
                "ProductDetails is required for constructing ProductDetailsParams.");

        List productParamsList = Collections.singletonList(new ProductParams(paramsBuilder));
        ResultDispatcher flowBuilder = new ResultDispatcher(4, false);
        BillingOptions billingOptions = new BillingOptions();
        billingOptions.enabled = true;
        flowBuilder.options = billingOptions;
        flowBuilder.productParams = new ArrayList(productParamsList);
        BillingFlowParams flowParams = flowBuilder.build();
        this.billingClient.launchBillingFlow(this, flowParams);
    }

    public final void loadDonationTotal() {
        AuthUser firebaseUser = this.auth.f;
        if (firebaseUser == null) {
            showDonationTotal(0.0d);
            return;
        }

        Double total = this.donationTotal;
        if (total != null) {
            showDonationTotal(total);
            return;
        }

        this.firestore.collection("users").document(((UserProfile) firebaseUser).info.uid)
                .get()
                .addOnSuccessListener(new DonationSuccessListener(this, 0))
                .addOnFailureListener(new DonationFailureListener(this, 2));
    }

    public final void setupBillingClient() {
        BillingClientBuilder builder = new BillingClientBuilder(this);
        builder.listener = this;
        builder.purchaseHandler = new PurchaseUpdateHandler(2);
        this.billingClient = builder.build();
        this.billingClient.startConnection(new ActivityRef(this, 14));
    }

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
        if (ViewFinder.findChildViewById(root, 2131296455) != null) {
            id = 2131296585;
            if (ViewFinder.findChildViewById(root, 2131296585) != null) {
                id = 2131296590;
                Button donate1Button = (Button) ViewFinder.findChildViewById(root, 2131296590);
                if (donate1Button != null) {
                    id = 2131296591;
                    Button donate10Button = (Button) ViewFinder.findChildViewById(root, 2131296591);
                    if (donate10Button != null) {
                        id = 2131296592;
                        Button donate100Button = (Button) ViewFinder.findChildViewById(root, 2131296592);
                        if (donate100Button != null) {
                            id = 2131296593;
                            Button donate25Button = (Button) ViewFinder.findChildViewById(root, 2131296593);
                            if (donate25Button != null) {
                                id = 2131296594;
                                Button donate250Button = (Button) ViewFinder.findChildViewById(root, 2131296594);
                                if (donate250Button != null) {
                                    id = 2131296595;
                                    Button donate5Button = (Button) ViewFinder.findChildViewById(root, 2131296595);
                                    if (donate5Button != null) {
                                        id = 2131296596;
                                        Button donate50Button = (Button) ViewFinder.findChildViewById(root, 2131296596);
                                        if (donate50Button != null) {
                                            id = 2131296597;
                                            Button customDonateButton = (Button) ViewFinder.findChildViewById(root, 2131296597);
                                            if (customDonateButton != null) {
                                                id = 2131296598;
                                                EditText customAmountInput = (EditText) ViewFinder.findChildViewById(root, 2131296598);
                                                if (customAmountInput != null) {
                                                    id = 2131297221;
                                                    if (ViewFinder.findChildViewById(root, 2131297221) != null) {
                                                        id = 2131297523;
                                                        if (ViewFinder.findChildViewById(root, 2131297523) != null) {
                                                            id = 2131297604;
                                                            TextView totalText = (TextView) ViewFinder.findChildViewById(root, 2131297604);
                                                            if (totalText != null) {
                                                                id = 2131297605;
                                                                if (ViewFinder.findChildViewById(root, 2131297605) != null) {
                                                                    id = 2131297608;
                                                                    if (ViewFinder.findChildViewById(root, 2131297608) != null) {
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
                                                                        setContentView(scrollView);
                                                                        setupBillingClient();
                                                                        final Window window = this.getWindow();
                                                                        window.setStatusBarColor(ColorCompat.getColor(this, android.R.color.white));
                                                                        final View decorView = window.getDecorView();
                                                                        final AccountBinding accountBinding = new AccountBinding(decorView);
                                                                        final int sdkInt = Build.VERSION.SDK_INT;
                                                                        final InsetsController insetsController;
                                                                        if (sdkInt >= 30) {
                                                                            final WindowInsetsController platformController = window.getInsetsController();
                                                                            insetsController = new Api30InsetsController(platformController, accountBinding);
                                                                            ((Api30InsetsController) insetsController).window = window;
                                                                        } else if (sdkInt >= 26) {
                                                                            insetsController = new Api26InsetsController(window, accountBinding);
                                                                        } else if (sdkInt >= 23) {
                                                                            insetsController = new Api23InsetsController(window, accountBinding);
                                                                        } else {
                                                                            insetsController = new LegacyInsetsController(window, accountBinding);
                                                                        }
                                                                        insetsController.setLightStatusBars(true);
                                                                        ((Button) this.views.donate1Button).setOnClickListener(new DonateClickListener(this, 0));
                                                                        ((Button) this.views.donate5Button).setOnClickListener(new DonateClickListener(this, 1));
                                                                        ((Button) this.views.donate10Button).setOnClickListener(new DonateClickListener(this, 2));
                                                                        ((Button) this.views.donate25Button).setOnClickListener(new DonateClickListener(this, 3));
                                                                        ((Button) this.views.donate50Button).setOnClickListener(new DonateClickListener(this, 4));
                                                                        ((Button) this.views.donate100Button).setOnClickListener(new DonateClickListener(this, 5));
                                                                        ((Button) this.views.donate250Button).setOnClickListener(new DonateClickListener(this, 6));
                                                                        ((Button) this.views.customDonateButton).setOnClickListener(new DonateClickListener(this, 7));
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
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    @Override
    public final void onPause() {
        super.onPause();
        ActivityTracker.instance.setActive(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.instance.setActive(true);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List list) {
        int responseCode = result.responseCode;
        if (responseCode != 0 || list == null) {
            Toast.makeText(this, responseCode == 1 ? 2131886803 : 2131886804, 0).show();
            return;
        }

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            if (purchase.c.optInt("purchaseState", 1) != 4) {
                JSONObject jSONObject = purchase.c;
                if (!jSONObject.optBoolean("acknowledged", true)) {
                    final int optInt = jSONObject.optInt("quantity", 1);

                    HashMap hashMap = new HashMap();
                    hashMap.put("productId", purchase.a().get(0));
                    hashMap.put("purchaseToken", jSONObject.optString("token", jSONObject.optString("purchaseToken")));
                    hashMap.put("packageName", getPackageName());
                    hashMap.put("isSubscription", Boolean.FALSE);
                    hashMap.put("quantity", Integer.valueOf(optInt));

                    PurchaseVerifier verifier = this.purchaseVerifier;
                    new PopupMenuWrapper(verifier, new CallOptions())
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
        BillingClient client = this.billingClient;
        if (client != null) {
            client.endConnection();
        }
        this.views = null;
    }

    @Override
    public final void onStop() {
        super.onStop();
        ActivityAdminMessageBinding binding = this.views;
        if (binding != null) {
            ((Button) binding.customDonateButton).setEnabled(true);
        }
    }
}
