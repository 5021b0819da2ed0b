/*
 * Notified by AdManagerVideo when its timed free-use period ends.
 */
package com.pay.ad.manager.ad;

public interface FreeUseListener {
    void onFreeUseEnded();
}
