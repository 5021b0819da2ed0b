/*
 * Plain screen that shows the help layout under the shared toolbar.
 */
package com.welnovo.beautymaster.activity;

import android.os.Bundle;

import com.welnovo.beautymaster.R;

/**
 * How to use the app.
 */
public class HelpActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title comes from the launching intent.
        setContentView(R.layout.activity_help);
    }
}
