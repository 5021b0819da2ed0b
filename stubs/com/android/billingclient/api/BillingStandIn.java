package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing (not served here; see README "Stand-ins"): the purchases the
 * stand-in store holds. It answers unpaid: it holds none, a purchase flow ends as cancelled, and
 * only a test's own call to own(...) or payNextFlow() makes it report a purchase.
 */
public final class BillingStandIn {
    static final List<Purchase> OWNED = new ArrayList<>();
    private static int orders = 0;
    private static boolean nextFlowPaid = false;

    private BillingStandIn() {
    }

    /** Called by a test only: the store then holds this purchase, not yet acknowledged. */
    public static synchronized Purchase own(String productType, String productId, int purchaseState) {
        orders++;
        Purchase purchase = new Purchase(productType, productId, "token-" + orders, "order-" + orders, purchaseState);
        OWNED.add(purchase);
        return purchase;
    }

    /**
     * Called by a test only: the next purchase flow ends paid, with a new purchase of the product
     * asked, purchased and not yet acknowledged, put in the store.
     */
    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    /** Called by a test only: the store holds nothing again and no flow is to end paid. */
    public static synchronized void clear() {
        OWNED.clear();
        nextFlowPaid = false;
    }

    static synchronized boolean takeNextFlowPaid() {
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        return paid;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (purchase.productType.equals(productType)) {
                found.add(purchase);
            }
        }
        return found;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                purchase.acknowledged = true;
                return true;
            }
        }
        return false;
    }

    static synchronized boolean ownsProduct(String productId) {
        for (Purchase purchase : OWNED) {
            if (purchase.getProducts().contains(productId)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }
}
