/*
 * Plain screen that shows the contact layout.
 */
package com.welnovo.beautymaster.activity;

import android.os.Bundle;

import com.welnovo.beautymaster.R;

/**
 * How to reach the makers of the app.
 */
public class ContactUsActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is CustomActivity's setContentView, which also sets the toolbar title.
        setContentView(R.layout.activity_contact_us);
    }
}
