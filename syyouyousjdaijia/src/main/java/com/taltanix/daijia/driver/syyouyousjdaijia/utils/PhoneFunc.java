/*
 * Reads device state for the GPS check in BaseActivity: whether a GPS provider exists, whether the
 * user has it switched on, and whether Wi-Fi is on.
 */
package com.taltanix.daijia.driver.syyouyousjdaijia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

public class PhoneFunc {

    public static boolean hasGps(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True when the device offers a GPS provider, whether enabled or not; isGPSEnable tells
        // whether it is switched on.
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    public static boolean checkWifi(Context context) {
        // The Wi-Fi manager is taken from the application context rather than the caller's
        // context.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager.isWifiEnabled();
    }

    public static boolean isGPSEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
