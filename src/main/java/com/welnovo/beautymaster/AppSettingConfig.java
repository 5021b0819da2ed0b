/*
 * Fixed answers to the virtual core's questions about packages.
 */
package com.welnovo.beautymaster;

import com.elrozo.virtual.client.core.SettingConfig;

/**
 * The virtual space's settings for this app, handed to VirtualCore.startup: this app is the host
 * and the messenger runs inside it.
 */
public class AppSettingConfig extends SettingConfig {

    @Override
    public String getHostPackage() {
        return "com.welnovo.beautymaster";
    }

    @Override
    public String getAppPackage() {
        return "com.whatsapp";
    }

    /**
     * The guest sees no host packages beyond the host, itself and the system's.
     */
    @Override
    public boolean isAllowedPackage(String packageName) {
        // Every name gets the same answer, null included.
        return false;
    }
}
