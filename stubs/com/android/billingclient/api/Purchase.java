package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Stand-in for Google Play Billing's Purchase (see BillingStandIn). */
public final class Purchase {
    final String productType;
    private final String productId;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseState;
    boolean acknowledged;

    Purchase(String productType, String productId, String purchaseToken, String orderId, int purchaseState) {
        this.productType = productType;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * UNSPECIFIED_STATE (0) is absent here, unlike Play Billing.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
