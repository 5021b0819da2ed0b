/*
 * Switches between two pages held in one layout by changing their visibility rather than by
 * fragment transactions, so both tab fragments stay alive together. onCreate wires the tabs and
 * the launch button, then starts the native ad and the VIP check. onResume completes any launch
 * that was held back behind an ad, and onDestroy ends the VIP check that onCreate started.
 */
package com.welnovo.beautymaster.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pay.ad.manager.AdPayManager;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.fragment.HomeFragment;
import com.welnovo.beautymaster.fragment.SettingsFragment;

/**
 * The main screen: the Home and Settings tabs, the button that starts the messenger in the
 * virtual space, and the native ad slot; it asks Billing what the user owns, which sets VIP. The
 * Home tiles (suite_layout, help_layout) sit in this layout, where HomeFragment looks them up.
 */
public class MainActivity extends AppCompatActivity {
    private View homePage;
    private View settingsPage;
    private View homeTab;
    private View settingsTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homePage = findViewById(R.id.home_page);
        settingsPage = findViewById(R.id.settings_container);
        homeTab = findViewById(R.id.tab_home);
        settingsTab = findViewById(R.id.tab_settings);
        // After recreation the fragment manager restores both fragments itself; adding them again
        // would put a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment())
                    .add(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
        homeTab.setOnClickListener(v -> showTab(true));
        settingsTab.setOnClickListener(v -> showTab(false));
        findViewById(R.id.btn_start_whatsapp).setOnClickListener(v -> StartWhatsApp.launchWhatsApp(this));
        // Home is shown first on every creation, including after a rotation.
        showTab(true);
        NativeAdUtil.loadNativeAd(this);
        AdPayManager.getInstance().startVipCheck(this);
    }

    private void showTab(boolean home) {
        // GONE rather than INVISIBLE, so the hidden page takes no space in the layout.
        homePage.setVisibility(home ? View.VISIBLE : View.GONE);
        settingsPage.setVisibility(home ? View.GONE : View.VISIBLE);
        homeTab.setSelected(home);
        settingsTab.setSelected(!home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an app-open ad: the launch it deferred happens now.
        StartWhatsApp.launchPendingWhatsApp();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, while the activity is still whole.
        AdPayManager.getInstance().clearVipCheck();
        super.onDestroy();
    }
}
