/*
 * Wraps a Play Billing client for three subscription products. init builds the client and posts a
 * connection to the main handler, and the state listener retries every 5 seconds after a failed
 * setup or a disconnect. onBillingReady tells the caller that queries may start, and query results
 * come back through listeners. Purchases from the purchase flow, and owned but unacknowledged
 * subscriptions, go to handlePurchase, which acknowledges them and then stores VIP status,
 * notifies the callback and logs the order. disconnect sets isReleased so that later state events
 * stop scheduling reconnects; every other method needs init to have run first.
 */
package com.pay.ad.manager.manager;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pay.ad.manager.fbase.FireBaseStatistics;
import com.pay.ad.manager.util.HandlerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class BillingManager {
    private BillingClient billingClient = null;
    private Context context = null;
    private BillingManagerListener callback = null;
    /**
     * Set only by disconnect; once true, both state callbacks return at once.
     */
    private boolean isReleased = false;
    /**
     * Remembered by launchPurchaseFlow so the acknowledge callback can log the product. It is
     * still null when handlePurchase is reached from queryPurchases without a launched flow.
     */
    private ProductDetails currentProductDetails = null;
    /**
     * Used both to build the details query and, in queryPurchases, to decide which owned purchases
     * grant VIP.
     */
    public static final String[] SUBSCRIPTION_PRODUCT_IDS = {"preminum_1_month", "preminum_6_month","preminum_1_year"};
    private static final String LOOKUP_KEY = "ufojnveyao";
    private static final boolean DEBUG_MODE = false;

    private static final long LONG_DELAY_MS = 10000;

    public interface BillingManagerListener {
        void onBillingReady();
        void onPurchaseSuccess();
        void onProductDetailsLoaded(List<ProductDetails> productDetails);
    }

    private PurchasesUpdatedListener purchasesUpdatedListener =
            (billingResult, purchases) -> {
                // An already-owned item counts as a success: VIP is stored and the callback fires
                // without any acknowledgement.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    VipManager.getInstance().setVip(true);
                    callback.onPurchaseSuccess();
                    return;
                }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            };

    private BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            if (isReleased) {
                return;
            }
            // scheduleReconnect removes any pending attempt first, so repeated disconnects leave
            // just one connect queued, 5000 ms out.
            scheduleReconnect(5000);
        }

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (isReleased) {
                return;
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                callback.onBillingReady();
            } else {
                scheduleReconnect(5000);
            }
        }
    };

    private Runnable connectRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The result comes back through billingClientStateListener; an exception
                        // here is only printed, and no retry is scheduled for it.
                        billingClient.startConnection(billingClientStateListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

    private void scheduleReconnect(long delay) {
        // Removing before posting keeps at most one connect attempt queued; init passes 0 so the
        // first attempt runs on the main looper straight away.
        HandlerUtil.mainHandler.removeCallbacks(connectRunnable);
        HandlerUtil.mainHandler.postDelayed(connectRunnable, delay);
    }

    public void launchPurchaseFlow(ProductDetails productDetails) {
        try {
            currentProductDetails = productDetails;
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    new ArrayList<>();

            // With DEBUG_MODE false, the first offer of the product is always used.
            int basePlanIndex = 0;
            if (DEBUG_MODE) {
                basePlanIndex = 1;
            }

            // Throws if the product has fewer than basePlanIndex+1 offers; the catch below prints
            // the error and no flow starts.
            String offerToken = productDetails.getSubscriptionOfferDetails().get(basePlanIndex).getOfferToken();
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(offerToken)
                            .build()
            );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build();
            // context must be an Activity; any other context makes this cast throw, and the error
            // is only printed.
            billingClient.launchBillingFlow((Activity) context, billingFlowParams);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * Passing offline as true ends the connection once a successful result has been handled, for
     * one-shot status checks.
     */
    public void queryPurchases(boolean offline) {
        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // On a non-OK result the stored VIP flag is left as it was, and offline does not
                // disconnect.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // Example: an empty list, or one with no purchased match, stores false and so
                // clears a previously stored VIP flag.
                boolean isVip = false;
                for (Purchase purchase : list) {
                    List<String> subscriptionIds = Arrays.asList(SUBSCRIPTION_PRODUCT_IDS);
                    // Only the first product id of each purchase is checked against the
                    // subscription list.
                    String productId = purchase.getProducts().get(0);
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                            && subscriptionIds.contains(productId)) {
                        // Acknowledging here also fires onPurchaseSuccess and order logging once
                        // the acknowledgement succeeds.
                        if (!purchase.isAcknowledged()) {
                            handlePurchase(purchase);
                        }
                        isVip = true;
                        break;
                    }
                }
                VipManager.getInstance().setVip(isVip);
                if (offline){
                    disconnect();
                }
            }
        };
        QueryPurchasesParams queryPurchases = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        billingClient.queryPurchasesAsync(queryPurchases, purchasesResponseListener);
    }

    public void disconnect() {
        // Throws before init, since billingClient is still null.
        billingClient.endConnection();
        isReleased = true;
    }

    public void queryProductDetails() {
        ArrayList<QueryProductDetailsParams.Product> productArrayList = new ArrayList<>();
        // One SUBS product entry per id, all sent in a single query.
        for(String subscriptionProductId : SUBSCRIPTION_PRODUCT_IDS) {
            productArrayList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(subscriptionProductId)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
            );
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productArrayList).build();
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        // The list is passed on whatever the response code, so the callback cannot
                        // tell a failed query from a real result.
                        callback.onProductDetailsLoaded(list);
                    }
                }
        );
    }

    void handlePurchase(Purchase purchase) {
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // VIP is stored and success reported only after a successful acknowledgement; a
                // failed one is dropped silently.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    VipManager.getInstance().setVip(true);
                    callback.onPurchaseSuccess();
                    FireBaseStatistics.getInstance().recordOrderSource(currentProductDetails,purchase.getOrderId());
                }
            }
        };

        // Pending and already-acknowledged purchases make no call at all.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }

    }

    public void init(Context context, BillingManagerListener callback) {
        this.context = context;
        // enablePendingPurchases lets pending purchases through; handlePurchase ignores them until
        // they are reported as purchased.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        this.callback = callback;
        // Even with 0 delay, startConnection is deferred to the main looper, so callback is
        // already set before any state event arrives.
        scheduleReconnect(0);
    }
}
