package com.hikvision.automobile.manager;

/** An activity that implements this hears the system's Wi-Fi connection changes (BaseActivity). */
public interface WifiStateListener {
    void onWifiConnected();

    void onWifiDisconnected();
}
