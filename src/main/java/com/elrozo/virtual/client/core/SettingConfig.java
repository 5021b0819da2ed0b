/*
 * Base configuration supplied by a host subclass. The subclass must name its host and app packages
 * and decide which packages are allowed. Every other hook has a permissive or inert default:
 * everything is enabled and visible, and nothing is sandboxed, blocked, hidden or intercepted.
 * Static helpers check the seccomp whitelist and carry the fake WiFi values.
 */
package com.elrozo.virtual.client.core;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.MediaStore;

import com.elrozo.virtual.client.env.SpecialComponentList;
import com.elrozo.virtual.client.seccomp.SeccompWhitelist;
import com.elrozo.virtual.helper.compat.BuildCompat;

public abstract class SettingConfig {

    /**
     * Fixed content-provider authority; a subclass overrides it to use another one.
     */
    public String getProviderAuthority(){
        return "facebeauty.videocall.app.virtual.service.BinderProvider";
    }

    public String getExtHelperAuthority(){
        return "facebeauty.videocall.app.ext.virtual.service.ext_helper";
    }

    public abstract String getHostPackage();

    public abstract String getAppPackage();

    public boolean isSupportedPlatform() {
        return BuildCompat.isPlatformSupported();
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns null by default; a subclass returns a FakeWifiStatus to supply replacement network
     * values.
     */
    public FakeWifiStatus getFakeWifiStatus() {
        return null;
    }

    public String getFakeBuildName() {
        return "Android_va";
    }

    public boolean isSandboxed(String dataDir) {
        return false;
    }

    public boolean isHiddenPackage(String packageName) {
        return false;
    }

    public boolean isAllowed() {
        return true;
    }

    /**
     * Returns false when the platform lacks seccomp support, true on an exact list hit, and
     * otherwise the result of the pattern match. Any Throwable from these checks is printed and
     * yields false.
     */
    public static boolean isSeccompWhitelisted(String processName) {
        try {
            if (!BuildCompat.isSeccompSupported()) {
                return false;
            }
            if (SeccompWhitelist.contains(processName)) {
                return true;
            }
            return SeccompWhitelist.matches(processName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isAppBlocked(String processName, ApplicationInfo ai) {
        return false;
    }

    public abstract boolean isAllowedPackage(String packageName);

    public boolean isPackageVisible(String packageName) {
        return true;
    }

    /**
     * Membership test against SpecialComponentList.SPECIAL_PACKAGES.
     */
    public boolean isSpecialComponent(String packageName) {
        if (SpecialComponentList.SPECIAL_PACKAGES.contains(packageName)) {
            return true;
        }
        return false;
    }

    public boolean isDebugEnabled() {
        return false;
    }

    public boolean shouldInterceptIntent(Intent intent) {
        return false;
    }

    /**
     * Returns null rather than the input intent, so callers get no replacement unless a subclass
     * overrides this.
     */
    public Intent transformIntent(Intent intent) {
        return null;
    }

    /**
     * Matches image capture, video capture and pick. Because equals is called on the constants, a
     * null action simply returns false.
     */
    public boolean isCaptureAction(String action) {
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                || Intent.ACTION_PICK.equals(action);
    }

    public boolean isProviderAllowed(String packageName) {
        return true;
    }

    public boolean isInstallBlocked(String packageName) {
        return false;
    }

    /**
     * 定义应用模拟的WiFi信息
     */
    public static class FakeWifiStatus {
        /**
         * These static fields are shared by every FakeWifiStatus object, so assigning one changes
         * what all instances' getters return.
         */
        public static String fakeMacAddress = "66:55:44:33:22:11";
        public static String fakeBssid = "11:22:33:44:55:66";
        public static String fakeSsid = "VA_SSID";

        public String getFakeMacAddress() {
            return fakeMacAddress;
        }

        public String getFakeBssid() {
            return fakeBssid;
        }

        public String getFakeSsid() {
            return fakeSsid;
        }
    }
}
