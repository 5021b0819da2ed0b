/*
 * Startup screen. It sets a white status bar with dark text and asks the virtual environment to
 * install the Google services framework, Play services, Play Store and the messenger when they are
 * absent. It then starts an update check and opens MainActivity after a delay. The delay is 3000
 * ms when AdUtil reports an interstitial or reward ad is due, otherwise 500 ms, and onDestroy
 * drops the pending navigation.
 */
package com.welnovo.beautymaster.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.VAppInstallerParams;
import com.welnovo.beautymaster.R;
import com.welnovo.beautymaster.ad.AdUtil;
import com.welnovo.beautymaster.manager.UpdateManager;
import com.welnovo.beautymaster.util.StatusBarUtil;

public class SplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler();

    private void installGoogleServices() {
        // All three packages share a single try. A Throwable from one check or install is printed
        // and skips the packages after it.
        try {
            if (!VirtualCore.get().isAppInstalled("com.google.android.gsf")) {
                VAppInstallerParams params = new VAppInstallerParams(2);
                VirtualCore.get().installPackage(Uri.parse("package:com.google.android.gsf"), params);
            }

            if (!VirtualCore.get().isAppInstalled("com.google.android.gms")) {
                VAppInstallerParams params = new VAppInstallerParams(2);
                VirtualCore.get().installPackage(Uri.parse("package:com.google.android.gms"), params);
            }

            if (!VirtualCore.get().isAppInstalled("com.android.vending")) {
                VAppInstallerParams params = new VAppInstallerParams(2);
                VirtualCore.get().installPackage(Uri.parse("package:com.android.vending"), params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the messenger into the virtual space from the device when the device has it and the
     * space does not yet.
     */
    private void installWhatsApp() {
        try {
            // The presence check keeps repeated launches from reinstalling the app.
            if (!VirtualCore.get().isAppInstalled("com.whatsapp")) {
                VAppInstallerParams params = new VAppInstallerParams(2);
                VirtualCore.get().installPackage(Uri.parse("package:com.whatsapp"), params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 设置白色状态栏背景
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        // 设置黑色状态栏文字
        StatusBarUtil.setDarkStatusBar(this);
        // Both install routines run during onCreate on the main thread, before the navigation
        // delay is scheduled.
        installGoogleServices();
        installWhatsApp();
        UpdateManager.getInstance().checkUpdate();
        // Example: if no interstitial is due but a reward ad is, the delay is 3000 ms; if neither
        // is due, it is 500 ms.
        final long time = AdUtil.isInterstitialDue() || AdUtil.isRewardDue() ? 3000 : 500;
        // The Handler is bound to this activity's looper. goToMainActivity finishes the splash, so
        // Back does not return to it; leaving the splash before the delay cancels it.
        handler.postDelayed(this::goToMainActivity, time);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message on this handler, so a pending
        // goToMainActivity cannot start MainActivity after the splash is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
