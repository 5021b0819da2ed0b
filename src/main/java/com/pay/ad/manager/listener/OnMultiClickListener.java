/*
 * Forwards clicks to onMultiClick, but drops a repeat click on the same view id that comes less
 * than 500 ms after the last forwarded one.
 */
package com.pay.ad.manager.listener;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    private long lastClickTime = 0;
    private int lastClickId = -1;
    private static final long CLICK_INTERVAL_MS = 500;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        int id = v.getId();

        // Example: clicks on id 7 at 0, 300 and 600 ms forward at 0 and 600 only, because
        // lastClickTime moves only on forwarded clicks.
        if (lastClickId == id) {
            if (currentTimeMillis - lastClickTime >= CLICK_INTERVAL_MS) {
                lastClickTime = currentTimeMillis;
                onMultiClick(v);
            }
        } else {
            lastClickId = id;
            lastClickTime = currentTimeMillis;
            onMultiClick(v);
        }
    }

    protected abstract void onMultiClick(View v);
}
