/*
 * Records purchase events, from ad revenue or subscriptions, to Firebase Analytics and to a
 * server. Each record method builds a Bundle through ParametersBuilder, has fillCommonParams add
 * device, Env and install-referrer fields, adds currency, value, item and transaction keys, and
 * passes the bundle to reportToServer; the ad and subscription methods also log it as a PURCHASE
 * event first. reportToServer copies only the allowedParams keys, plus location, IP and package
 * data, into JSON and uploads it on a background thread.
 */
package com.pay.ad.manager.fbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.util.HttpHelper;
import com.pay.ad.manager.util.IpUtil;
import com.pay.ad.manager.util.LocationUtil;
import com.pay.ad.manager.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;

import org.json.JSONObject;

public class FireBaseStatistics {
    private static volatile FireBaseStatistics instance;
    /**
     * These keys are copied from the bundle into the uploaded JSON; other keys, such as item_name
     * or value, reach the server only through the explicit puts in reportToServer.
     */
    public static HashSet<String> allowedParams =  new HashSet<>();
    static {
         allowedParams.add("deviceRegion");
         allowedParams.add("deviceLanguage");
         allowedParams.add("deviceId");
         allowedParams.add("android_version");
         allowedParams.add("app_version");
         allowedParams.add("brand");
         allowedParams.add("model");
         allowedParams.add("start_date");
         allowedParams.add("affiliation");
         allowedParams.add("source");
         allowedParams.add("medium");
         allowedParams.add("campaign");
         allowedParams.add("term");
         allowedParams.add("itemName");
         allowedParams.add("transactionId");
         allowedParams.add("type");
         allowedParams.add("earnValue");
         allowedParams.add("currency");
    }
    private FirebaseAnalytics analytics;

    private FireBaseStatistics() {
        initAnalytics();
    }

    private void reportToServer(Bundle bundle){
        try {
            JSONObject params=new JSONObject();
            // IpUtil is initialised before its IP and country are read below.
            IpUtil.init();
            JSONObject data=new JSONObject();
            for (String key : allowedParams) {
                // start_date is replaced by the full date-time here, while the bundle holds only
                // the date; a key missing from the bundle becomes an empty string.
                if(key.equals("start_date")){
                    data.put("start_date",getCurrentDateTime());
                }else {
                    data.put(key, bundle.get(key) == null ? "" : bundle.get(key));
                }
            }
            String location= LocationUtil.getInstance().getSavedLatLng();
            String locationCountry=LocationUtil.getInstance().getCountry();
            data.put("pkgName", AdPayManager.getInstance().getApplication().getPackageName());
            data.put("location_lat_lnt",location);
            data.put("location_country",locationCountry);
            data.put("ip",IpUtil.getIp());
            data.put("ip_country",IpUtil.getCountry());
            // These overwrite the allowedParams entries of the same name using the Firebase-style
            // keys, e.g. a bundle value of 1.5 under "value" becomes earnValue 1.5; absent keys
            // give 0.0 and "".
            data.put("earnValue",bundle.getDouble("value",0D));
            data.put("itemName", bundle.getString("item_name", ""));
            data.put("transactionId", bundle.getString("transaction_id", ""));
            params.put("data",data);
            // The upload runs off the calling thread, and its exceptions are printed and dropped,
            // so the caller never learns whether it succeeded.
            ThreadUtil.executeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpHelper.upload(data.toString());
                        Log.e("11111","to etos:"+data.toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * Must run before the caller's own puts, since a later put with the same key replaces these
     * values.
     */
    private void fillCommonParams(Bundle bundle){
        bundle.putString("deviceRegion",Env.countryCode);
        bundle.putString("deviceLanguage",Env.language);
        bundle.putString("deviceId", DeviceUuidFactory.getInstance().getDeviceId().toString());
        bundle.putString("android_version", Build.VERSION.RELEASE);
        bundle.putInt("app_version", getVersionCode(AdPayManager.getInstance().getApplication()));
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);

        bundle.putString("affiliation", ReferrerClientUtil.referrer);
        bundle.putString("source", ReferrerClientUtil.source);
        bundle.putString("medium", ReferrerClientUtil.medium);
        bundle.putString("campaign", ReferrerClientUtil.campaign);
        bundle.putString("term", ReferrerClientUtil.term);
        bundle.putString("start_date", getCurrentDate());
    }


    public static String getCurrentDate() {
        Calendar cal= Calendar.getInstance();
        // Subtracting the zone and daylight offsets and then formatting in the default zone cancel
        // out, so the string shows UTC plus 28,800,000 ms (eight hours); e.g. 23:00 UTC gives the
        // next day's date.
        cal.add(Calendar.MILLISECOND, - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        int offset = 28800000;
        cal.add(Calendar.MILLISECOND, +offset);
        Date date= cal.getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
    public static String getCurrentDateTime() {
        Calendar cal= Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, - (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        int offset = 28800000;
        cal.add(Calendar.MILLISECOND, +offset);
        Date date= cal.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static FireBaseStatistics getInstance() {
        if (instance == null) {
            synchronized (FireBaseStatistics.class) {
                if (instance == null) {
                    instance = new FireBaseStatistics();
                }
            }
        }
        return instance;
    }


    @SuppressLint("MissingPermission")
    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(AdPayManager.getInstance().getApplication());
    }

    /**
     * Returns 0 when the package can't be found.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            // 获取软件版本号，对应 AndroidManifest.xml 中的 versionCode
            versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Shifts the instant by the difference between both zones' offsets at that instant, e.g. from
     * UTC+8 to UTC the diff is 8 h, so the result is 8 h earlier; null in gives null out.
     */
    public static Date convertTimeZone(Date date, TimeZone fromTimeZone, TimeZone toTimeZone) {
        if (date == null) {
            return null;
        }
        long fromTimeZoneTime = date.getTime();
        long fromTimeZoneOffset = fromTimeZone.getOffset(fromTimeZoneTime);
        long toTimeZoneOffset = toTimeZone.getOffset(fromTimeZoneTime);
        long diff = fromTimeZoneOffset - toTimeZoneOffset;
        long toTime = fromTimeZoneTime - diff;
        return new Date(toTime);
    }

    /**
     * 记录广告收益
     */
    public void recordAdPurchase(AdValue adValue, String itemName, String transactionId, String type) {
        try {
            // Converts micros to currency units, e.g. 1,500,000 micros becomes 1.5.
            double value = adValue.getValueMicros() / (double) 1000000;
            String currency = adValue.getCurrencyCode();
            ParametersBuilder parametersBuilder = new ParametersBuilder();
            Bundle bundle = parametersBuilder.getBundle();
            fillCommonParams(bundle);
            parametersBuilder.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            parametersBuilder.putDouble(FirebaseAnalytics.Param.VALUE, value);
            parametersBuilder.putString("item_name", itemName);
            parametersBuilder.putString("transaction_id", transactionId);
            parametersBuilder.putString("type", type);
            Log.e("11111", "recordInsertAd.." + bundle.toString());
            // The bundle already holds the common fields and the puts above, because
            // ParametersBuilder writes into the same bundle it returned.
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            reportToServer(bundle);
        } catch (Throwable e) {
            Log.e("11111", "recordInsertAd:"+ e);
            e.printStackTrace();
        }
    }

    /**
     * 记录订阅成功的，带价值属性
     */
    public final void recordOrderSource(ProductDetails productDetails, String orderId) {
        try {
            Log.e("11111", "recordOrderSource productDetails is null..");
            if (productDetails == null) {
                Log.e("11111", "recordOrderSource productDetails is null..");
                return;
            }
            // Takes the first pricing phase of the first subscription offer; if the offer details
            // or either list are missing, the exception is caught below and nothing is logged or
            // uploaded.
            ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0);
            ParametersBuilder parametersBuilder = new ParametersBuilder();
            Bundle bundle = parametersBuilder.getBundle();
            fillCommonParams(bundle);
            parametersBuilder.putString(FirebaseAnalytics.Param.CURRENCY, pricingPhase.getPriceCurrencyCode());
            parametersBuilder.putDouble(FirebaseAnalytics.Param.VALUE, (double) pricingPhase.getPriceAmountMicros() / 1000000D);
            parametersBuilder.putString("item_name", productDetails.getName());
            parametersBuilder.putString("transaction_id", orderId);
            parametersBuilder.putString("type", "sub");
            Log.e("11111", "productDetails bundle.." + bundle.toString());
            analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
            reportToServer(bundle);
        } catch (Throwable e) {
            Log.e("11111","recordOrderSource:"+ e);
            e.printStackTrace();
        }
    }

    /**
     * Sends only to the server, not to Firebase, with a fixed currency of USD and a value of 1.1;
     * these are added after the log line, so the log omits them.
     */
    public final void recordTransaction(String orderId) {
        try {
            ParametersBuilder parametersBuilder = new ParametersBuilder();
            Bundle bundle = parametersBuilder.getBundle();
            fillCommonParams(bundle);
            parametersBuilder.putString("start_date", getCurrentDate());
            parametersBuilder.putString("transaction_id", orderId);
            Log.e("11111", "productDetails bundle.." + bundle.toString());
            parametersBuilder.putString(FirebaseAnalytics.Param.CURRENCY,"USD");
            parametersBuilder.putDouble(FirebaseAnalytics.Param.VALUE, 1.1D);
            reportToServer(bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
