package com.welnovo.beautymaster.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The beauty preview screen (its controls come with the beauty preview's own change).
 */
public class BeautyPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
