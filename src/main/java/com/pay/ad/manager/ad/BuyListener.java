/*
 * Callbacks for a purchase flow: start, finish with success flag, cancel, failure.
 */
package com.pay.ad.manager.ad;

public interface BuyListener {
    void onBuyStarted();
    void onBuyFinished(boolean success);
    void onBuyCancelled();
    void onBuyFailed();
}
