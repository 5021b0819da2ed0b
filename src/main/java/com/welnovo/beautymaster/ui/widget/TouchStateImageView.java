/*
 * An image view whose selected state follows finger contact, so a selector drawable can show a
 * pressed look, and which lets a second listener share touch handling. Selection is updated both
 * in onTouchEvent and inside any listener set through setOnTouchListener, because a listener that
 * consumes an event keeps onTouchEvent from running.
 */
package com.welnovo.beautymaster.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TouchStateImageView extends AppCompatImageView {

    private OnTouchStateListener touchStateListener;

    public TouchStateImageView(Context context) {
        super(context);
    }

    public TouchStateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchStateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the state, and moves leave it
     * unchanged, so dragging off the view keeps it selected until release.
     */
    private void setState(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                setSelected(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setSelected(false);
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setState(event);
        // A state listener replaces the default handling: its return value is used and
        // super.onTouchEvent is skipped, so View's own click detection does not run.
        if (touchStateListener != null) {
            return touchStateListener.onTouch(this, event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener touchListener) {
        // A null listener is passed through unwrapped to clear it. Otherwise the caller's listener
        // runs first, and the state listener is asked only when that listener returns false.
        super.setOnTouchListener(touchListener == null ? null : new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setState(event);
                boolean res = touchListener.onTouch(v, event);
                if (!res && touchStateListener != null) {
                    res = touchStateListener.onTouch(v, event);
                }
                return res;
            }
        });
    }

    public void setOnTouchStateListener(OnTouchStateListener touchStateListener) {
        this.touchStateListener = touchStateListener;
    }

    public interface OnTouchStateListener {
        boolean onTouch(View v, MotionEvent event);
    }
}
