/*
 * Single-method callback that receives each new float offset as it changes.
 */
package com.pay.ad.manager.listener;

public interface OnBottomAnimatorChangeListener {
    void onBottomOffsetChanged(float offset);
}
