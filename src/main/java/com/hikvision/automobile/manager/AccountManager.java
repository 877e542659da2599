/*
 * Persists and wipes the signed-in user. notifyLogin copies the account and nickname already set
 * on MyApplication into the preferences file, so MyApplication must be filled first. clear empties
 * the in-memory account, userId and nickname, and removes account, nickname and password from that
 * file.
 */
package com.hikvision.automobile.manager;

import android.content.Context;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.utils.PreferenceUtils;

/**
 * Stores and forgets the logged-in account (the "userInfo" preferences that MainActivity reads).
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public void notifyLogin() {
        MyApplication application = MyApplication.getInstance();
        // apply commits to memory at once and writes to disk asynchronously, so a later read sees
        // the values even before they reach disk.
        application.getSharedPreferences(PreferenceUtils.FILE, Context.MODE_PRIVATE).edit()
                .putString("account", application.getAccount())
                .putString("nickname", application.getNickname())
                .apply();
    }

    public void clear() {
        MyApplication application = MyApplication.getInstance();
        application.setAccount("");
        application.setUserId("");
        application.setNickname("");
        application.getSharedPreferences(PreferenceUtils.FILE, Context.MODE_PRIVATE).edit()
                .remove("account").remove("nickname").remove("password")
                .apply();
    }
}
