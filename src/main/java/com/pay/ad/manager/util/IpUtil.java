/*
 * Caches the device's IPv4 address and upper-case country code in two static fields. init fills
 * them, and the getters return the last cached values, which stay empty strings until init has
 * run. All three methods share the class lock, so a getter called during init waits for init to
 * finish.
 */
package com.pay.ad.manager.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pay.ad.manager.AdPayManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's own address and country, read from the device (its network interfaces, then the
 * network, SIM or locale country); no outside service is asked. init() reads them again.
 */
public class IpUtil {
    private static String ip = "";
    private static String country = "";

    public static synchronized void init() {
        // Both reads run under the lock, so a slow interface or telephony call holds up the
        // getters meanwhile.
        ip = readIp();
        country = readCountry();
    }

    public static synchronized String getIp() {
        return ip;
    }

    public static synchronized String getCountry() {
        return country;
    }

    /** The first IPv4 address of an interface that is up and not loopback; "" when there is none. */
    private static String readIp() {
        try {
            // Interfaces are checked in the order the system lists them and the first usable
            // address wins; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure, including a null interface list reaching Collections.list, ends in the
            // empty result.
            e.printStackTrace();
        }
        return "";
    }

    private static String readCountry() {
        String code = "";
        try {
            Context context = AdPayManager.getInstance().getApplication();
            TelephonyManager manager = context == null ? null
                    : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // Network country first, then SIM country, then the default locale: when both
                // telephony codes are empty and the locale is en_GB, the result is "GB".
                code = manager.getNetworkCountryIso();
                if (TextUtils.isEmpty(code)) {
                    code = manager.getSimCountryIso();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        // Telephony gives lower-case codes such as "us"; Locale.US keeps the upper-casing
        // independent of the device language, giving "US".
        return code == null ? "" : code.toUpperCase(Locale.US);
    }
}
