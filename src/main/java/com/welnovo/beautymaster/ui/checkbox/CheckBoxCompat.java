/*
 * A checkbox that draws no box indicator: each constructor runs the parent setup, then installs an
 * empty StateListDrawable as the button drawable, which has no states and so draws nothing.
 */
package com.welnovo.beautymaster.ui.checkbox;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * CheckBoxCompat
 */

public class CheckBoxCompat extends AppCompatCheckBox {

    public CheckBoxCompat(Context context) {
        super(context);
        initButtonDrawable();
    }

    public CheckBoxCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtonDrawable();
    }

    public CheckBoxCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtonDrawable();
    }

    /**
     * Runs after super so it replaces any button drawable set from the theme or XML attributes.
     */
    private void initButtonDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        setButtonDrawable(drawable);
    }
}
