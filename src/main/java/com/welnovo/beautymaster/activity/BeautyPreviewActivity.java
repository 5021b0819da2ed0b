/*
 * Screen that hosts the face beauty controls and ties the beauty manager's offscreen player to its
 * own lifetime: the player is set up in onCreate and released in onDestroy.
 */
package com.welnovo.beautymaster.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrozo.virtual.beauty.camera1.BeautyManager;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ui.control.FaceBeautyControlView;

/**
 * The beauty controls over the effect. The effect is loaded (and its stored choices replayed)
 * before the controls are set up, since every control call goes to it.
 */
public class BeautyPreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this screen, so the manager is not handed the activity.
        BeautyManager.getInstance().init(getApplicationContext());
        setContentView(R.layout.activity_beauty_preview);
        FaceBeautyControlView controlView = findViewById(R.id.face_beauty_control);
        // Runs after setContentView, since the control view exists only once the layout is
        // inflated.
        controlView.restoreSelectedTab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init made a new player for this screen; end its thread.
        BeautyManager.getInstance().offscreenPlayer.release();
    }
}
