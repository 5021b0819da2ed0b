/*
 * Gives the app one device identifier, kept in shared preferences: the first getInstance call runs
 * the constructor, which reuses a stored ID or builds one from the Android ID and build fields and
 * then stores it. getDeviceId returns the static field that the constructor set, or null if the
 * constructor threw before assigning it.
 */
package com.pay.ad.manager.fbase;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;

import java.util.Random;
import java.util.UUID;

public class DeviceUuidFactory {
    protected static final String deviceIdKey = "device_id";
    protected static String deviceId;
    private static DeviceUuidFactory instance;

    /**
     * A non-empty stored ID is reused, so the value stays the same across launches; any error is
     * only printed.
     */
    private DeviceUuidFactory() {
        try {
            final String id = SharedPreferencesUtil.getInstance().getString(deviceIdKey);
            if (!TextUtils.isEmpty(id)) {
                deviceId = id;
                return;
            }
            deviceId = createDeviceUuid(AdPayManager.getInstance().getApplication());
            SharedPreferencesUtil.getInstance().putString(deviceIdKey, deviceId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String createDeviceUuid(Context context) {
        String androidId = getAndroidId(context);
        // Replaces this one fixed Android ID with three random ints in hex, giving 3 to 24
        // characters.
        if ("9774d56d682e549c".equals(androidId)) {
            final Random random = new Random();
            androidId = Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt());
        }
        // Each int hash is sign-extended into one 64-bit half of the UUID, e.g. a hash of -1 fills
        // its half with ffffffffffffffff.
        return new UUID(androidId.hashCode(), buildDeviceInfo().hashCode()).toString();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static DeviceUuidFactory getInstance() {
        if (instance == null) {
            synchronized (DeviceUuidFactory.class) {
                if (instance == null) {
                    instance = new DeviceUuidFactory();
                }
            }
        }
        return instance;
    }

    /**
     * The result changes with any system update, since it includes the build ID and the
     * incremental version.
     */
    private static String buildDeviceInfo() {
        final StringBuffer info = new StringBuffer();
        info.append(Build.BRAND);
        info.append("/");
        info.append(Build.PRODUCT);
        info.append("/");
        info.append(Build.DEVICE);
        info.append("/");
        info.append(Build.ID);
        info.append("/");
        info.append(Build.VERSION.INCREMENTAL);
        return info.toString();
    }

    public String getDeviceId() {
        return deviceId;
    }
}
