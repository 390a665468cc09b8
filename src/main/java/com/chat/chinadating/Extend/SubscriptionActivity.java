/*
 * Runs a subscription purchase screen. onCreate inflates and checks the layout, requires a
 * signed-in Firebase user, builds a Play Billing client and wires five click listeners, each
 * tagged with an index. A purchase request goes through startSubscriptionPurchase, which debounces
 * and checks billing readiness. It then either launches the flow from known ProductDetails or
 * queries them asynchronously first. launchPurchaseFlow starts Google Play billing with the first
 * subscription offer. verifySubscription sends a purchase's token to the verifyPurchase callable
 * function, and fetchUserProfile reads the user's Firestore document; an isAlive flag, cleared in
 * onDestroy, makes these entry points do nothing after teardown.
 */
package com.chat.chinadating.Extend;

/* Library code (imports used only by the library code below): out of the build, see README.
import H0.CacheFlushTask;
*/
import app.listeners.DispatchCallback;
import app.listeners.FirestoreResultHandler;
import app.listeners.SuccessDispatcher;

import com.android.billingclient.api.QueryProductDetailsParams;
import app.chat.handlers.ActivityTracker;
import app.chat.handlers.FailureDispatcher;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;

import H1.ActivityBinding;




import com.google.firebase.auth.FirebaseUser;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzbg;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.ui.DelegatingCallback;

import androidx.core.view.WindowInsetsControllerCompat;

import androidx.appcompat.app.AppCompatActivity;


import androidx.core.content.ContextCompat;



import app.tasks.SubscriptionClickListener;
import app.tasks.PurchaseListener;
import app.tasks.RetryOnFailureListener;

import androidx.viewbinding.ViewBindings;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import com.google.firebase.functions.FirebaseFunctions;

public final class SubscriptionActivity extends AppCompatActivity {

    public static final int NONE = 0;

    /**
     * Assigned only once every required view is found; onDestroy sets it back to null, so each
     * later use checks it first.
     */
    public ActivityBinding binding;

    /**
     * Firebase Auth uid of the signed-in user, used as the Firestore document id in
     * fetchUserProfile.
     */
    public String userId;

    /**
     * Built in onCreate only when a user is signed in; onDestroy ends its connection and nulls it.
     */
    public BillingClient billingClient;

    public final FirebaseFirestore firestore =

            FirebaseFirestore.getInstance();


    public final FirebaseFunctions functions =

            FirebaseFunctions.getInstance();


    /**
     * Neither product field is read or written in the code here except to be cleared in onDestroy.
     */
    public ProductDetails selectedProduct;

    public ProductDetails pendingProduct;


    /**
     * Starts at 0, so the first call to startSubscriptionPurchase always passes the one-second
     * debounce.
     */
    public long lastClickTime = 0L;

    /**
     * Set by fetchUserProfile before its Firestore read so that overlapping calls return early;
     * nothing here sets it back to false.
     */
    public boolean isRequestPending = false;


    /**
     * Bound to the main looper; onDestroy clears its whole queue so no posted work runs after
     * teardown.
     */
    public final Handler mainHandler =

            new Handler(Looper.getMainLooper());


    /**
     * Atomic so callbacks on other threads see the teardown; every public action method returns
     * early once it is false.
     */
    public final AtomicBoolean isAlive =

            new AtomicBoolean(true);


    @Override

    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // The root is inflated without a parent and later cast to ScrollView, so the layout's top
        // element must be a ScrollView or the cast throws ClassCastException.
        View root =

                getLayoutInflater().inflate(

                        2131492906,

                        null,

                        false

                );


        // Each required view is checked in turn; the first missing one is reported below.

        int missingId = 2131296429;


        // A labelled block: any break skips the setup and falls to the throw at the end of
        // onCreate, with missingId still holding the id that failed.
        bind:

        {

            Button firstButton =

                    (Button) ViewBindings.findChildViewById(root, missingId);

            if (firstButton == null) {

                break bind;

            }


            missingId = 2131296430;

            Button secondButton =

                    (Button) ViewBindings.findChildViewById(root, missingId);

            if (secondButton == null) {

                break bind;

            }


            missingId = 2131296431;

            ImageButton imageButton =

                    (ImageButton) ViewBindings.findChildViewById(root, missingId);

            if (imageButton == null) {

                break bind;

            }


            missingId = 2131296460;

            if ((CardView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296462;

            if ((CardView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296588;

            if (ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296589;

            if (ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296765;

            if ((LinearLayout) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296766;

            if ((LinearLayout) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296783;

            if ((ImageView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131296784;

            if ((ImageView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297557;

            CardView firstCard =

                    (CardView) ViewBindings.findChildViewById(root, missingId);

            if (firstCard == null) {

                break bind;

            }


            missingId = 2131297558;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297569;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297570;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297571;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297572;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297573;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297574;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297575;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297576;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            missingId = 2131297606;

            CardView secondCard =

                    (CardView) ViewBindings.findChildViewById(root, missingId);

            if (secondCard == null) {

                break bind;

            }


            missingId = 2131297607;

            if ((TextView) ViewBindings.findChildViewById(root, missingId) == null) {

                break bind;

            }


            // Only reached after all twenty lookups succeed; just the buttons, the image button
            // and the two cards are kept in the binding.
            ScrollView scrollView = (ScrollView) root;


            binding =

                    new ActivityBinding(

                            scrollView,

                            firstButton,

                            secondButton,

                            imageButton,

                            firstCard,

                            secondCard,

                            0

                    );


            // The binding is created before setContentView so the click wiring below can reach its
            // views.
            setContentView(

                    scrollView

            );


            Window window =

                    getWindow();


            window.setStatusBarColor(

                    ContextCompat.getColor(

                            this,

                            android.R.color.white

                    )

            );


            View decorHolder =

                    (

                            window.getDecorView()

                    );


            int sdkInt = Build.VERSION.SDK_INT;


            WindowInsetsControllerCompat controller;


            // On API 30 and above the platform insets controller is fetched, but every branch
            // builds the same compat controller from the window and decor view.
            if (sdkInt >= 30) {

                WindowInsetsController insetsController =

                        window.getInsetsController();


                WindowInsetsControllerCompat api30Controller =

                        new WindowInsetsControllerCompat(

                                window,

                                decorHolder

                        );


                controller = api30Controller;

                /* Library code (core, WindowInsetsControllerCompat keeps the window): out of the build, see README.
                api30Controller.window = window;
                */

            } else {

                controller = sdkInt >= 26

                        ? new WindowInsetsControllerCompat(window, decorHolder)

                        : sdkInt >= 23

                        ? new WindowInsetsControllerCompat(window, decorHolder)

                        : new WindowInsetsControllerCompat(window, decorHolder);

            }


            // Light status bars mean dark icons, which keeps them visible on the white status bar
            // set above.
            controller.setAppearanceLightStatusBars(true);


            FirebaseUser user =

                    FirebaseAuth.getInstance().getCurrentUser();


            // Without a signed-in user the screen closes before any billing client exists.
            // billingClient stays null, which onDestroy tolerates.
            if (user == null) {

                finish();

                return;

            }


            userId =

                    user.getUid();


            BillingClient.Builder builder =

                    BillingClient.newBuilder(this);


            // Purchase updates from Play Billing go to PurchaseListener, which is given this
            // activity.
            builder.setListener(

                    new PurchaseListener(

                            this

                    ));


            // Pending purchases are enabled for one-time products; building the client comes after
            // this.
            builder.enablePendingPurchases(

                    PendingPurchasesParams.newBuilder().enableOneTimeProducts().build());


            billingClient =

                    builder.build();


            // Connection setup is asynchronous; until it completes, isReady() is false and
            // startSubscriptionPurchase shows a toast instead of buying.
            billingClient.startConnection(

                    new DelegatingCallback(

                            this,

                            11

                    )

            );


            // Each listener gets the same activity and a distinct index (0 to 4), so one listener
            // class can tell the buttons, cards and image button apart.
            if (binding != null) {

                ((Button) binding.firstButton).setOnClickListener(

                        new SubscriptionClickListener(

                                this,

                                0

                        )

                );


                ((Button) binding.secondButton).setOnClickListener(

                        new SubscriptionClickListener(

                                this,

                                1

                        )

                );

            }


            if (binding != null) {

                ((CardView) binding.firstCard).setOnClickListener(

                        new SubscriptionClickListener(

                                this,

                                2

                        )

                );


                ((CardView) binding.secondCard).setOnClickListener(

                        new SubscriptionClickListener(

                                this,

                                3

                        )

                );


                ((ImageButton) binding.imageButton).setOnClickListener(

                        new SubscriptionClickListener(

                                this,

                                4

                        )

                );

            }


            // Per the inverted flag, passing true leaves both purchase buttons disabled when setup
            // finishes.
            setButtonsEnabled(true);

            return;

        }


        // Reached only through a break, so the message names the resource of the first view that
        // was not found.
        throw new NullPointerException(

                "Missing required view with ID: ".concat(

                        root.getResources().getResourceName(missingId)

                )

        );

    }


    @Override

    public final boolean onSupportNavigateUp() {

        // Closes the screen and returns true to report the up navigation as handled.
        finish();

        return true;

    }


    @Override

    public final void onResume() {

        super.onResume();


        // Paired with onPause, so the shared tracker reports the foreground flag only while this
        // screen is resumed.
        ActivityTracker

                .instance

                .setForeground(true);

    }


    @Override

    public final void onPause() {

        super.onPause();


        ActivityTracker

                .instance

                .setForeground(false);

    }


    @Override

    public final void onDestroy() {

        // Teardown order matters: pending handler work is dropped and isAlive is cleared before
        // views and billing are released, so callbacks arriving later return at their isAlive
        // checks.
        mainHandler.removeCallbacksAndMessages(null);


        isAlive.set(false);


        // Listeners are detached so the views no longer hold references to this activity.
        if (binding != null) {

            ((Button) binding.firstButton).setOnClickListener(

                    null

            );


            ((Button) binding.secondButton).setOnClickListener(

                    null

            );


            ((CardView) binding.firstCard).setOnClickListener(

                    null

            );


            ((CardView) binding.secondCard).setOnClickListener(

                    null

            );


            ((ImageButton) binding.imageButton).setOnClickListener(

                    null

            );

        }


        // The null check covers the case where onCreate finished early with no signed-in user.
        if (billingClient != null) {

            billingClient.endConnection();

            billingClient = null;

        }


        selectedProduct = null;

        pendingProduct = null;

        binding = null;


        super.onDestroy();

    }


    // Inverted: passing true disables both purchase buttons.

    public final void setButtonsEnabled(

            boolean enabled

    ) {

        // Skipped after teardown or when the binding was never built, so late callbacks cannot
        // touch released views.
        if (binding == null || !isAlive.get()) {

            return;

        }


        ((Button) binding.firstButton).setEnabled(!enabled);

        ((Button) binding.secondButton).setEnabled(!enabled);

    }


    /**
     * productDetails may be null, in which case the product is looked up by productId as a
     * subscription before launching.
     */
    public final void startSubscriptionPurchase(

            String productId,

            ProductDetails productDetails

    ) {

        long now =

                System.currentTimeMillis();


        // Debounce: with lastClickTime 5000 and a tap at 5600, 600 < 1000 so the tap is ignored
        // and lastClickTime stays 5000; a tap at 6200 passes and becomes the new mark.
        if (now - lastClickTime

                < 1000L) {

            return;

        }


        lastClickTime = now;


        // Checked before billingClient is touched, because onDestroy nulls the client after
        // clearing this flag.
        if (!isAlive.get()) {

            return;

        }


        // Covers the period before startConnection completes or after the connection drops; the
        // purchase is refused with a short toast.
        if (!billingClient.isReady()) {

            Toast.makeText(

                    this,

                    2131886171,

                    Toast.LENGTH_SHORT

            ).show();

            return;

        }


        // Known details skip the network query and go straight to the billing flow.
        if (productDetails != null) {

            launchPurchaseFlow(

                    productDetails

            );

            return;

        }


        QueryProductDetailsParams.Product.Builder queryProduct =

                QueryProductDetailsParams.Product.newBuilder();


        queryProduct.setProductId(

                productId);


        // "subs" is the billing library's product type for subscriptions, matching the
        // subscription offers launchPurchaseFlow expects.
        queryProduct.setProductType(

                "subs");


        List productList =

                Collections.singletonList(

                        queryProduct.build()

                );


        QueryProductDetailsParams.Builder paramsBuilder =

                QueryProductDetailsParams.newBuilder();


        paramsBuilder.setProductList(

                productList

        );


        QueryProductDetailsParams params =

                paramsBuilder.build();


        // Asynchronous; the result goes to DispatchCallback along with productId, and nothing
        // launches in this method on this path.
        billingClient.queryProductDetailsAsync(

                params,

                new DispatchCallback(

                        19,

                        this,

                        productId

                )

        );

    }


    public final void launchPurchaseFlow(

            ProductDetails productDetails

    ) {

        // Also guards against callbacks from the async product query that arrive after the
        // activity is destroyed.
        if (!isAlive.get()) {

            return;

        }


        List offers =

                productDetails.getSubscriptionOfferDetails();


        // A product with no subscription offers, such as a one-time product, returns silently with
        // no message shown.
        if (offers == null ||

                offers.isEmpty()) {

            return;

        }


        BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =

                BillingFlowParams.ProductDetailsParams.newBuilder();


        paramsBuilder.setProductDetails(

                productDetails);


        /* Library code (billing, inlined body of ProductDetailsParams.Builder.setProductDetails: the one-time offer token): out of the build, see README.
        if (productDetails.getOneTimeOfferDetails() != null) {

            String oneTimeToken =

                    productDetails.getOneTimeOfferDetails().offerToken;


            if (oneTimeToken != null) {

                paramsBuilder.offerToken =

                        oneTimeToken;

            }

        }
        */


        String token =

                ((ProductDetails.SubscriptionOfferDetails)

                        offers.get(0)).getOfferToken();


        // Only the first offer is used; an offer with a null or empty token throws instead of
        // returning.
        if (TextUtils.isEmpty(token)) {

            throw new IllegalArgumentException(

                    "offerToken can not be empty"

            );

        }


        paramsBuilder.setOfferToken(

                token);


        java.util.Objects.requireNonNull(

                productDetails,

                "ProductDetails is required for constructing ProductDetailsParams."

        );


        // The flow is built for exactly one product.
        List productParamsList =

                Collections

                        .singletonList(

                                (

                                        paramsBuilder.build()

                                )

                        );


        BillingFlowParams.Builder flowBuilder =

                BillingFlowParams.newBuilder();


        /* Library code (billing, inlined body of BillingFlowParams.newBuilder: the SubscriptionUpdateParams default): out of the build, see README.
        CacheFlushTask updateParams =

                new CacheFlushTask();


        updateParams.enabled = true;


        flowBuilder.updateParams =

                updateParams;
        */


        flowBuilder.setProductDetailsParamsList(

                new ArrayList<>(productParamsList));


        BillingFlowParams billingFlowParams =

                flowBuilder.build();


        // The result of the flow is delivered to the PurchaseListener set on the client, not
        // returned here.
        billingClient.launchBillingFlow(

                this,

                billingFlowParams

        );

    }


    /**
     * retries is handed unchanged to the failure listener, which receives the same purchase for
     * another attempt.
     */
    public final void verifySubscription(

            Purchase purchase,

            int retries

    ) {

        if (!isAlive.get()) {

            return;

        }


        List products =

                purchase.getProducts();


        // A purchase with no product ids cannot be verified. Passing false re-enables both buttons
        // under the inverted flag, then an error toast is shown.
        if (products.isEmpty()) {

            setButtonsEnabled(false);


            Toast.makeText(

                    this,

                    2131886511,

                    Toast.LENGTH_SHORT

            ).show();

            return;

        }


        JSONObject purchaseJson =

                purchaseJsonOf(purchase);


        // Prefers a "token" field and falls back to "purchaseToken". JSON holding only
        // "purchaseToken":"abc" yields "abc", and JSON with neither yields an empty string.
        String purchaseToken =

                purchaseJson.optString(

                        "token",

                        purchaseJson.optString(

                                "purchaseToken"

                        )

                );


        HashMap<String, Object> data =

                new HashMap<>();


        data.put(

                "purchaseToken",

                purchaseToken

        );


        data.put(

                "packageName",

                getPackageName()

        );


        // Only the first product id is sent, even when the purchase lists several.
        data.put(

                "productId",

                products.get(0)

        );


        // Always true here, because this path is used only for subscriptions.
        data.put(

                "isSubscription",

                Boolean.TRUE

        );


        // The callable's success and failure are both handled asynchronously by listeners that
        // receive this activity and the purchase.
        functions.getHttpsCallable(

                "verifyPurchase"


        )

                .call(data)

                .addOnSuccessListener(

                        new SuccessDispatcher(

                                11,

                                this,

                                purchase

                        )

                )

                .addOnFailureListener(

                        new RetryOnFailureListener(

                                this,

                                retries,

                                purchase

                        )

                );

    }


    // The purchase's JSON (Purchase keeps it parsed from getOriginalJson(), which it was built from)
    public static JSONObject purchaseJsonOf(Purchase purchase) {
        // If the JSON cannot be parsed, an empty object is returned, so verifySubscription ends up
        // sending an empty token rather than failing here.
        try {
            return new JSONObject(purchase.getOriginalJson());
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }


    public final void fetchUserProfile() {

        // A second call while the first read is outstanding, or any call after teardown, returns
        // without a request.
        if (isRequestPending ||

                !isAlive.get() ||

                binding == null) {

            return;

        }


        isRequestPending = true;


        // Reads users/{userId}; the two listeners get this activity plus distinct indexes for
        // success and failure.
        firestore.collection("users")

                .document(userId)

                .get()

                .addOnSuccessListener(

                        new FirestoreResultHandler(

                                this,

                                13

                        )

                )

                .addOnFailureListener(

                        new FailureDispatcher(

                                this,

                                10

                        )

                );

    }

}
