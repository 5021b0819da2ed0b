/*
 * Fills static install-referrer fields: the raw referrer string and its utm_source, utm_medium,
 * utm_campaign and utm_term values. initReferrer uses a referrer stored in shared preferences when
 * one is present; otherwise it connects to the Play install referrer service, and on success
 * parseReferrerDetails reads the string and closes the connection. Both paths end in
 * parseUtmParams, which splits the referrer as a query string. Until that runs, the fields hold
 * empty strings.
 */
package com.pay.ad.manager.fbase;

import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ReferrerClientUtil {
    public static String referrer = "";
    public static String source = "";
    public static String medium = "";
    public static String campaign = "";
    public static String term = "";

    public static void initReferrer() {
        // A stored value skips the service call, so on this path the fields are filled before
        // initReferrer returns.
        final String storedReferrer = SharedPreferencesUtil.getInstance().getString("refer");
        if (!TextUtils.isEmpty(storedReferrer)) {
            referrer = storedReferrer;
            parseUtmParams();
            return;
        }
        // The connection result arrives later in the listener, so the fields may still be empty
        // when initReferrer returns.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(AdPayManager.getInstance().getApplication()).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            //安装referrer client
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK reads the details. The other codes leave all fields unchanged and close
                // the connection.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        parseReferrerDetails(referrerClient);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        referrerClient.endConnection();
                        break;
                }
            }

            // A dropped connection is ignored; nothing reconnects.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * 解析
     */
    private static void parseReferrerDetails(InstallReferrerClient referrerClient) {
        try {
            final ReferrerDetails response = referrerClient.getInstallReferrer();
            referrer = response.getInstallReferrer();
            // The click time, install time and instant flag are only logged.
            final long referrerClickTime = response.getReferrerClickTimestampSeconds();
            final long appInstallTime = response.getInstallBeginTimestampSeconds();
            final boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
            Log.e("11111", "referrerUrl:" + referrer + ",appInstallTime:" + appInstallTime + ",instantExperienceLaunched:" + instantExperienceLaunched);
            // The connection is closed after the read; an exception skips the parsing and closes
            // it in the catch.
            referrerClient.endConnection();
            parseUtmParams();
        } catch (Throwable e) {
            e.printStackTrace();
            referrerClient.endConnection();
        }
    }

    /**
     * Splits on "&" and then "=", keeping only pairs with exactly two parts, so "a=b=c" and "a="
     * are skipped and a later duplicate key wins; values are not URL-decoded. Example:
     * "utm_source=x&utm_medium=y" gives {utm_source=x, utm_medium=y}. Empty input or any exception
     * gives an empty map.
     */
    private static Map<String, String> parseQuery(final String query) {
        if (TextUtils.isEmpty(query)) {
            return Collections.EMPTY_MAP;
        }
        try {
            final String[] querys = query.split("&");
            final Map<String, String> result = new HashMap<String, String>();
            for (int i=0;i<querys.length;i++) {
                String parts = querys[i];
                if (TextUtils.isEmpty(parts)) {
                    continue;
                }
                final String[] keyval = parts.split("=");
                if (keyval == null || keyval.length != 2) {
                    continue;
                }
                result.put(keyval[0], keyval[1]);
            }
            return result;
        } catch (Exception e) {
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Each field is set from the map even when its key is absent, so a missing utm key sets that
     * field to null rather than keeping "".
     */
    private static void parseUtmParams() {
        final Map<String, String> params = parseQuery(referrer);
        source = params.get("utm_source");
        medium = params.get("utm_medium");
        campaign = params.get("utm_campaign");
        term = params.get("utm_term");
    }
}
