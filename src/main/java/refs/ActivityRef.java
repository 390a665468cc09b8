/*
 * Wraps one screen object with a kind code and acts for it: deleteItem removes a listed user for
 * the blocks, favorites, likes and loves screens, and the billing callbacks serve the donation
 * screen. Each delete runs the screen's remover on an io thread, then passes the id to a
 * DispatchCallback on the main thread, or shows that screen's error toast. The billing path builds
 * in-app product queries from DonationActivity.PRODUCT_IDS and refills the screen's product list
 * when the lookup succeeds.
 */
package refs;

import android.text.TextUtils;

import app.listeners.DispatchCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.chat.chinadating.Blocks.BlockRemover;
import com.chat.chinadating.Blocks.BlocksActivity;
import com.chat.chinadating.Donators.DonationActivity;
import com.chat.chinadating.Favorite.FavoriteRemoveTask;
import com.chat.chinadating.Favorite.FavoritesActivity;
import com.chat.chinadating.Likes.LikeRemover;
import com.chat.chinadating.Likes.LikesActivity;
import com.chat.chinadating.Loves.LovesActivity;
import com.chat.chinadating.Loves.LovesRemoveTask;
import com.chat.chinadating.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

// Holder of a screen for its adapter and row holders (R8 merged such holders): 11 BlocksActivity, 17 FavoritesActivity,
// 18 LikesActivity, 20 LovesActivity (deleteItem removes a row's user); 14 DonationActivity (billing connection).
public final class ActivityRef implements BillingClientStateListener {
    public final Object activity;
    public final int kind;

    public ActivityRef(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    // Deletes the user's document on the server, then from the screen's caches; the row goes when both are done.
    public final void deleteItem(String id) {
        // Kinds other than 11, 17, 18 and 20, including 14, do nothing. Each case first drops an
        // empty id or a screen that is no longer active, so no task starts for them.
        switch (this.kind) {
            case 11: {
                BlocksActivity a = (BlocksActivity) this.activity;
                if (TextUtils.isEmpty(id) || !a.isActive()) return;
                BlockRemover remover = new BlockRemover(a.repository, id);
                // The same remover object is both the Completable's source and its completion
                // action, and both run on an io thread because doOnComplete sits before observeOn.
                // Success reaches DispatchCallback 17 with the id on the main thread, and the
                // subscription is added to the screen's disposables.
                a.disposables.add(Completable.create(remover).doOnComplete(remover).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DispatchCallback(17, a, id), error -> a.showToast(R.string.msg_error_delete_unblock)));
                return;
            }
            case 17: {
                FavoritesActivity a = (FavoritesActivity) this.activity;
                if (TextUtils.isEmpty(id) || !a.isUiActive()) return;
                FavoriteRemoveTask remover = new FavoriteRemoveTask(a.favoritesRepository, id);
                // Same flow with the favorites repository: success goes to DispatchCallback 20,
                // and a failure uses the throttled toast.
                a.disposables.add(Completable.create(remover).doOnComplete(remover).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DispatchCallback(20, a, id), error -> a.showThrottledToast(R.string.msg_error_remove_favorite)));
                return;
            }
            case 18: {
                LikesActivity a = (LikesActivity) this.activity;
                if (TextUtils.isEmpty(id) || !a.isAlive()) return;
                LikeRemover remover = new LikeRemover(a.repository, id);
                a.disposables.add(Completable.create(remover).doOnComplete(remover).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DispatchCallback(21, a, id), error -> a.showToast(R.string.msg_error_remove_like)));
                return;
            }
            case 20: {
                LovesActivity a = (LovesActivity) this.activity;
                if (TextUtils.isEmpty(id) || !a.isAlive()) return;
                LovesRemoveTask remover = new LovesRemoveTask(a.viewModel, id);
                // The loves screen passes its viewModel to the remover instead of a repository,
                // and success goes to DispatchCallback 22.
                a.disposables.add(Completable.create(remover).doOnComplete(remover).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DispatchCallback(22, a, id), error -> a.showToast(R.string.msg_error_remove_love)));
                return;
            }
            default:
                return;
        }
    }

    // 14: once connected, the donation products are looked up for the purchase buttons.
    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        // activity is cast to DonationActivity without checking kind, so only a kind-14 holder may
        // be registered for billing. A failed setup or a null client stops before any query is
        // sent.
        DonationActivity a = (DonationActivity) this.activity;
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || a.billingClient == null) return;
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : DonationActivity.PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        }
        a.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, details) -> {
                    // A failed lookup leaves productDetailsList as it was. On success the list is
                    // cleared first, so it holds only this lookup's results.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        a.productDetailsList.clear();
                        a.productDetailsList.addAll(details);
                    }
                });
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
