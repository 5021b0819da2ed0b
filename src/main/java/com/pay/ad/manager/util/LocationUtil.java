/*
 * Resolves the device position into an address and persists parts of it. requestLocation picks an
 * enabled provider and checks both location permissions. It then either geocodes the last known
 * fix at once or registers locationListener, whose callback also ends in geocodeLocation.
 * geocodeLocation writes a "lat,lng" string and a country string to SharedPreferences, keeps
 * addressInfo and lastLocation in memory only, and unregisters the listener. getCountry and
 * getSavedLatLng read the stored strings back.
 */
package com.pay.ad.manager.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pay.ad.manager.AdPayManager;
import com.pay.ad.manager.sp.SharedPreferencesUtil;

import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private static LocationUtil instance;

    /**
     * Created lazily under the class lock; the second null check stops two racing threads from
     * each creating an instance.
     */
    public static LocationUtil getInstance() {
        if (instance == null) {
            synchronized (LocationUtil.class) {
                if (instance == null) {
                    instance = new LocationUtil();
                }
            }
        }

        return instance;
    }

    public String getCountry() {
        // Holds whatever the last geocode that reached the save step wrote, which is an empty
        // string when that lookup found no address.
        return SharedPreferencesUtil.getInstance().getString("location_country");
    }

    private LocationManager locationManager = null;
    private String bestProvider = null;
    public String addressInfo = null; //当前的地址信息
    public Location lastLocation = null;  //当前的位置信息
    public boolean locationRequested = false;

    public List<Address> geocodeLocation(Location location) { //对当前的位置进行地址解析
        Application context = AdPayManager.getInstance().getApplication();
        List<Address> addresses = null;

        try{
            if (location != null) {
                try {
                    Geocoder geocoder = new Geocoder(context, Locale.US);
                    // Asks for at most one address, with Locale.US setting the result language.
                    // Any exception here, including a null result reaching toString, is caught
                    // below and leaves the saved values untouched.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    Log.e("11111", "获取地址信息：" + addresses.toString());

                    // toPlainString avoids exponent form: a latitude of 0.0001 prints as 0.00010,
                    // not 1.0E-4.
                    String latLnt = DoubleUtil.fromDouble(location.getLatitude()).toPlainString() + "," + DoubleUtil.fromDouble(location.getLongitude()).toPlainString();

                    lastLocation = location;
                    String country = "";
                    if (addresses.size() >= 1) {
                        // The format is countryName_adminArea_countryCode; with no addresses the
                        // empty string is stored, overwriting an earlier country.
                        country = addresses.get(0).getCountryName() + "_" + addresses.get(0).getAdminArea() + "_" + addresses.get(0).getCountryCode();
                    }
                    addressInfo = addresses.toString();
                    SharedPreferencesUtil.getInstance().putString("location_lat_lnt", latLnt);
                    SharedPreferencesUtil.getInstance().putString("location_country", country);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }finally {
            // Runs even for a null location or a failed lookup, so the listener is removed after
            // the first callback either way.
            stopLocationUpdates();
        }

        return addresses;
    }

    //获取经纬度
    public String getSavedLatLng() {
        return SharedPreferencesUtil.getInstance().getString("location_lat_lnt");
    }

    //停止定位
    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    //是否有地址信息
    public boolean hasAddressInfo() {
        return !TextUtils.isEmpty(addressInfo);
    }

    /**
     * Only onLocationChanged acts; provider and status changes are ignored.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location == null)
                return;
            geocodeLocation(location);  //对当前的位置进行地址解析
        }
    };

    public static final int REQUEST_CODE_LOCATION = 301;

    public void requestLocation() {
        Context context = AdPayManager.getInstance().getApplication();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);  //精度
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);  //电源要求 low
        // With enabledOnly true, only providers that are currently on are considered; if none
        // matches, the result is null and the method returns.
        bestProvider = locationManager.getBestProvider(criteria, true);

        if (TextUtils.isEmpty(bestProvider)){
            return;
        }

        // Both fine and coarse permission must be granted; otherwise the method returns silently,
        // with locationManager already set.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location currentLocation = locationManager.getLastKnownLocation(bestProvider);
            if (currentLocation != null) {
                geocodeLocation(currentLocation);
            } else {
                // Requests updates every 1000 ms with no minimum distance. Without a Looper
                // argument, callbacks go to the calling thread's Looper, so the caller needs one.
                locationManager.requestLocationUpdates(bestProvider, 1000L, 0.0F, locationListener);
            }
        }
    }

    public void requestLocationIfMissing() {
        // Checks only the in-memory addressInfo, not the strings in SharedPreferences.
        if (!TextUtils.isEmpty(addressInfo)) {
            return;
        }

        locationRequested = true;
        requestLocation();
    }
}
