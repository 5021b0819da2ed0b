package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client (see BillingStandIn). Every answer comes on the main
 * looper: setup succeeds, queries find the purchases the stand-in store holds (none unless a test
 * added one), product details come back for each id asked, and a purchase flow ends as cancelled
 * (or as already owned when the store holds that product, or paid when a test called
 * BillingStandIn.payNextFlow()). Calls made while not connected answer
 * SERVICE_DISCONNECTED.
 */
public class BillingClient {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored; nothing binds to a Play Store service here.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        MAIN.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    private BillingResult result() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = result();
        List<Purchase> purchases = connected ? BillingStandIn.owned(params.productType) : new ArrayList<>();
        MAIN.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = result();
        List<ProductDetails> details = new ArrayList<>();
        if (connected) {
            for (QueryProductDetailsParams.Product product : params.products) {
                details.add(new ProductDetails(product.productId, product.productType));
            }
        }
        MAIN.post(() -> listener.onProductDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        List<Purchase> bought = Collections.emptyList();
        int code = BillingResponseCode.USER_CANCELED;
        if (BillingStandIn.ownsProduct(productId)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (BillingStandIn.takeNextFlowPaid()) {
            bought = Collections.singletonList(BillingStandIn.own(details.productType, productId, Purchase.PurchaseState.PURCHASED));
            code = BillingResponseCode.OK;
        }
        BillingResult end = new BillingResult(code);
        List<Purchase> purchases = bought;
        MAIN.post(() -> purchasesUpdatedListener.onPurchasesUpdated(end, purchases));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = !connected ? result() : new BillingResult(BillingStandIn.acknowledge(params.purchaseToken)
                ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        MAIN.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener, unlike Play Billing, whose build throws
         * IllegalArgumentException when no purchases listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Only the codes this stub answers with are defined; Play Billing has more, such as ERROR and
     * BILLING_UNAVAILABLE.
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Play Billing also defines INAPP ("inapp"); this stub has only SUBS.
     */
    public interface ProductType {
        String SUBS = "subs";
    }
}
