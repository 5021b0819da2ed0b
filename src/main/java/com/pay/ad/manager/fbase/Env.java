/*
 * Reads the device language and country once, in the static initializer that runs on first use of
 * the class, and keeps them in public static fields; it also holds storage and time constants,
 * with times in milliseconds. The application from AdPayManager must already be set when the class
 * is first touched.
 */
package com.pay.ad.manager.fbase;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pay.ad.manager.AdPayManager;

import java.util.Locale;

/**
 * 环境参数探测
 */
public class Env {

    public static String language;
    public static String countryCode;

    static {
        detectLanguage();
        detectCountry();
    }

    private static void detectCountry() {
        // load TelephonyManager
        final TelephonyManager manager = (TelephonyManager) AdPayManager.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service, countryCode is left null.
        if (manager == null) {
            return;
        }
        // try get country code by SIM country
        String code = manager.getSimCountryIso();
        // The SIM ISO code is upper-cased; if that is empty, the default locale's country is used
        // with a prefix, e.g. "US" becomes "language_US", so the two sources can be told apart.
        if (TextUtils.isEmpty(code = code.toUpperCase())) {
            // get country code by locale
            code = Locale.getDefault().getCountry();
            code = "language_" + code.toUpperCase();
        }
        countryCode = code;
    }

    private static void detectLanguage() {
        // get system language
        String lang = AdPayManager.getInstance().getApplication().getResources().getConfiguration().locale.getLanguage();
        // Falls back to "en" when the configuration locale has no language.
        if (TextUtils.isEmpty(lang)) {
            lang = Locale.ENGLISH.getLanguage();
        }
        language = lang;
    }

    /**
     * STORAGE Value
     */
    public static interface STORAGE {

        /**
         * 1 megabyte
         */
        long MEGABYTE = 1024 * 1024;
    }

    /**
     * time value
     */
    public static interface TIME {

        /**
         * 1 second
         */
        long SECOND = 1000;

        /**
         * 1 minute
         */
        long MINUTE = 1000 * 60;

        /**
         * 1 hour
         */
        long HOUR = 1000 * 60 * 60;

        /**
         * 1 day
         */
        long DAY = 1000 * 60 * 60 * 24;
    }
}
