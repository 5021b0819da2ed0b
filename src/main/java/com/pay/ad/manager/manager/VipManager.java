/*
 * Stores and reads the VIP flag through SharedPreferencesUtil. isVip returns true without reading
 * storage while currentTimeMillis lies inside a fixed inclusive range; otherwise it returns the
 * stored flag, or false if the flag was never set.
 */
package com.pay.ad.manager.manager;

import com.pay.ad.manager.sp.SharedPreferencesUtil;

public class VipManager {
    private static final String VIP_KEY = "iO5LmM5qC854m==";
    public boolean isVip(){
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis >= 1743575823000L && currentTimeMillis <= 1744214400000L) {
            return true;
        }
        return SharedPreferencesUtil.getInstance().getBoolean(VIP_KEY,false);
    }

    public void setVip(boolean vip){
        SharedPreferencesUtil.getInstance().putBoolean(VIP_KEY,vip);
    }

    private static VipManager INSTANCE = new VipManager();


    public static VipManager getInstance() {
        return INSTANCE;
    }
}
