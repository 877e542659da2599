/*
 * Checks whether the phone is on Wi-Fi and whether that network is the camera's.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.hikvision.automobile.MyApplication;

public class NetworkUtils {

    /** The joined Wi-Fi is the camera's: its gateway is the camera's host. */
    public static boolean isDeviceWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int gateway = wifiManager.getDhcpInfo() == null ? 0 : wifiManager.getDhcpInfo().gateway;
        String address = (gateway & 0xff) + "." + (gateway >> 8 & 0xff) + "." + (gateway >> 16 & 0xff) + "." + (gateway >> 24 & 0xff);
        return address.equals(DeviceConnector.getHost());
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
