/*
 * Wraps the seek bar's three-method listener, so callers implement one method and get this
 * subclass back as the first argument.
 */
package com.welnovo.beautymaster.ui.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar of whole steps that reports each change to one listener, with the bar itself and
 * whether the user moved it.
 */
public class DiscreteSeekBar extends AppCompatSeekBar {
    private OnSimpleProgressChangeListener progressChangeListener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar registers itself as its own change listener; calling setOnSeekBarChangeListener
        // from outside replaces it, and the simple listener stops hearing changes.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressChangeListener != null) {
                    // fromUser tells drags apart from setProgress calls, which also arrive here.
                    progressChangeListener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnProgressChangeListener(OnSimpleProgressChangeListener listener) {
        // One listener at a time; null stops the forwarding.
        progressChangeListener = listener;
    }

    public interface OnSimpleProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser);
    }
}
