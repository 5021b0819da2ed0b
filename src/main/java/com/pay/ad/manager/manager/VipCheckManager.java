/*
 * Runs a one-shot subscription check. start creates a BillingManager; once billing is ready, it
 * queries owned subscriptions with offline set, so the connection closes after VIP status is
 * stored. release ends the connection early and drops the manager, and it swallows any exception.
 */
package com.pay.ad.manager.manager;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class VipCheckManager {
    BillingManager billingManager = null;

    public void release() {
        try {
            if (billingManager != null) {
                billingManager.disconnect();
                billingManager = null;
            }
        }catch (Exception e){}
    }

    public void start(Activity activity) {
        billingManager = new BillingManager();
        billingManager.init(activity, new BillingManager.BillingManagerListener() {
            @Override
            public void onBillingReady() {
                billingManager.queryPurchases(true);
            }

            @Override
            public void onPurchaseSuccess() {

            }

            @Override
            public void onProductDetailsLoaded(List<ProductDetails> productDetails) {

            }
        });
    }


}
