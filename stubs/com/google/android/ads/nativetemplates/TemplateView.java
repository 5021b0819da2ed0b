package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for Google's native ad templates (see README "Stand-ins"): a view that shows the
 * headline of the native ad it is given on the style's background, and tells the ad it was shown.
 */
public class TemplateView extends FrameLayout {
    private final TextView headline;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        headline.setTextColor(Color.BLACK);
        headline.setGravity(Gravity.CENTER);
        addView(headline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    /**
     * Fills the headline only and records the impression at once; the real template fills its
     * whole layout through a NativeAdView.
     */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        headline.setText(nativeAd.getHeadline());
        nativeAd.recordImpression();
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        headline.setText(null);
    }
}
