/*
 * Toolbar titling shared by the app's secondary screens, done at the moment the layout is set.
 */
package com.welnovo.beautymaster.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ui.widget.WidgetToolbar;

/**
 * Base of the secondary screens: each layout has a WidgetToolbar "toolbar" whose back icon
 * finishes the screen. A string resource id passed as the int extra "res_title_id" becomes the
 * toolbar's title.
 */
public class CustomActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE_ID = "res_title_id";

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 0 when the extra is absent, which leaves the layout's own title in place.
        int titleId = getIntent().getIntExtra(EXTRA_TITLE_ID, 0);
        WidgetToolbar toolbar = findViewById(R.id.toolbar);
        // Only the layout-id form of setContentView is overridden; a layout without the toolbar
        // still loads, untitled.
        if (titleId != 0 && toolbar != null) {
            toolbar.setTitle(getString(titleId));
        }
    }
}
