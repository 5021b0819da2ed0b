/*
 * Two network checks that differ on failure. isNetworkConnected returns false for a null context.
 * hasInternetCapability lets the null-context exception reach its catch and returns true.
 */
package com.pay.ad.manager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * 判断当前网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                // 获取网络连接管理器
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network the result is null, and thus false.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null) {
                    return false;
                } else {
                    boolean connected = activeNetworkInfo.isConnected();
                    if (!connected) {
                        return false;
                    } else {
                        // 获取连接的状态
                        NetworkInfo.State state = activeNetworkInfo.getState();
                        // Even when isConnected is true, the state is compared too, so only
                        // CONNECTED counts.
                        return (state == NetworkInfo.State.CONNECTED);
                    }
                }
            } catch (Throwable e) {
                // 出现异常时按已连接处理
                return true;
            }
        }
        return false;
    }

    public static boolean hasInternetCapability(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            // VALIDATED means the system has confirmed internet access on that network; null
            // capabilities give false.
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null) {
                return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any throwable counts as having internet, matching isNetworkConnected.
            return true;
        }
    }
}
