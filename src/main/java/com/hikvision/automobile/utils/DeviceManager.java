package com.hikvision.automobile.utils;

import android.content.Context;

/**
 * The camera as the app knows it: its name and firmware, kept in the "deviceInfo" preferences,
 * and the session opened with the given activity as the listener.
 */
public class DeviceManager {

    private static DeviceManager instance;

    private Context context;
    private String firmName = "";
    private String firmVersion = "";

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        instance.context = context;
        return instance;
    }

    public void reconnect() {
        if (context instanceof DeviceConnector.MessageListener) {
            DeviceConnector.getInstance().connect((DeviceConnector.MessageListener) context);
        }
    }

    public void setDeviceInfo(String name, String version) {
        firmName = name;
        firmVersion = version;
    }

    public void checkDevice() {
        context.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE).edit()
                .putString("firmName", firmName)
                .putString("firmVersion", firmVersion)
                .apply();
    }

    public boolean isBusy() {
        return DeviceConnector.getInstance().isConnecting();
    }
}
