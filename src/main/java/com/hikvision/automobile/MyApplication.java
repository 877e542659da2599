/*
 * Keeps who is logged in (account, user id, nickname, token, vehicle id) in memory on the one
 * Application object, which getInstance hands out once onCreate has run. The auto-reconnect flag
 * is kept in the "settings" shared preferences instead, so it survives a restart of the process.
 */
package com.hikvision.automobile;

import android.app.Application;
import android.content.Context;

/**
 * The application: who is logged in.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Each starts as an empty string, not null, so a read before login gives "". Only account,
     * userId and nickname have setters here.
     */
    private String account = "";
    private String userId = "";
    private String nickname = "";
    private String accessToken = "";
    private String userVehicleId = "";

    /**
     * Null until onCreate has stored this object.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserVehicleId() {
        return userVehicleId;
    }

    /** Reconnect to the camera when Wi-Fi comes back; on unless SettingActivity turned it off. */
    public boolean isAutoReconnect() {
        return getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("autoReconnect", true);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("autoReconnect", autoReconnect).apply();
    }
}
