/*
 * Application entry point that keeps a static reference to itself and starts the app's subsystems
 * in a fixed order.
 */
package com.welnovo.beautymaster;

import android.app.Application;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.util.SharedPreferencesUtil;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.fbase.ReferrerClientUtil;
import com.welnovo.beautymaster.ad.AdConfigUtil;
import com.welnovo.beautymaster.log.LogSDK;

public class MainApp extends Application {
    private static MainApp instance;

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so code called during the startup steps below can reach the
        // app through getInstance.
        instance = this;
        // The virtual space first: the preferences' provider authority comes from its host package.
        VirtualCore.get().startup(this, new AppSettingConfig());
        SharedPreferencesUtil.getInstance().init(this);
        AdPayManager.getInstance().init(this, AdConfigUtil.buildAdConfig());
        ReferrerClientUtil.initReferrer();
        LogSDK.init(this);
    }
}
