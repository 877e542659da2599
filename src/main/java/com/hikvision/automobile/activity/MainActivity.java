/*
 * Hosts three tab pages (CameraFragment, AlbumFragment, MeFragment) in a pager and is the central
 * receiver for messages from the device connection. Replies and notifications arrive in
 * onMessageReceived, which updates the DeviceConnector singleton and posts codes to the handler,
 * so dialogs, toasts and fragment refreshes happen on the main thread. Wi-Fi callbacks and the
 * network connection listener trigger reconnects and pass connect and disconnect events to every
 * page through the adapter. onCreate stores context before calling createContentView, because
 * autoLogin, reached from createContentView, reads that field. Leaving the app takes a second back
 * press within a time window.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.customview.ActionPopup;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.AlbumFragment;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.RequestErrorHelper;
import com.hikvision.automobile.http.SessionManager;
import com.hikvision.automobile.http.callback.LoginCallback;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.manager.AccountManager;
import com.hikvision.automobile.manager.ConnectionManager;
import com.hikvision.automobile.manager.WifiStateListener;
import com.hikvision.automobile.model.ActionItem;
import com.hikvision.automobile.model.FragmentEvent;
import com.hikvision.automobile.model.GetDeviceInfoJson;
import com.hikvision.automobile.model.GetSDInfoJson;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.share.AlbumActivity;
import com.hikvision.automobile.state.DeviceState;
import com.hikvision.automobile.utils.AppStateHolder;
import com.hikvision.automobile.utils.DeviceConnector;
import com.hikvision.automobile.utils.DeviceManager;
import com.hikvision.automobile.utils.LocaleUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MessageParser;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PasswordValidator;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.PrivacyUtils;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        WifiStateListener {

    private final String logTag = MainActivity.class.getSimpleName();

    /**
     * Serves pages straight from the list it is given, so page order is list order: camera at 0,
     * album at 1 and me at 2, as built in createContentView.
     */
    private static final class TabPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm,
                               List<BaseFragment> fragmentList) {
            super(fm);
            // Keeps a reference to the caller's list rather than a copy, so the empty list from
            // the field initialiser is discarded.
            fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns null only when the list is null. Otherwise position must lie in 0..getCount()-1,
         * or List.get throws.
         */
        public BaseFragment getFragment(int position) {
            return (fragments == null ? null : fragments.get(position));
        }
    }

    /**
     * Static, so it holds the tab layout of the most recently built MainActivity view and is set
     * in createContentView.
     */
    public static TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    /** 连接失败 */
    private final int MSG_CONNECT_FAILED = -1;
    /** 断开连接 */
    private final int MSG_DISCONNECT = -2;
    /** UI刷新 */
    private final int MSG_REFRESH = 1;
    /** 重连设备 */
    private final int MSG_RECONNECT = 2;
    /** 显示状态信息 */
    private final int MSG_SHOW_STATUS = 3;
    /** 无sd卡 */
    private final int MSG_SD_NOT_FOUND = 4;
    /**
     * Posted only after a device-info reply (id 11) arrives while the activity is resumed. It runs
     * DeviceManager.checkDevice on the main thread.
     */
    private final int MSG_DEVICE_CONFIG = 5;

    private View placeholderView = null;
    /**
     * Caches the inflated layout so createContentView inflates views and registers listeners only
     * on its first call.
     */
    private View contentView = null;
    public ImageButton menuButton;
    private ActionPopup actionPopup;
    private SessionManager.SessionListener sessionListener;
    /**
     * The first Wi-Fi callback, whether connected or disconnected, only clears this flag. Only
     * later callbacks act.
     */
    boolean isFirstWifiEvent = true;
    /**
     * Set in onResume and cleared in onPause, so it gates MSG_DEVICE_CONFIG. It starts true, so a
     * device-info reply that comes before the first onResume still posts.
     */
    private boolean isResumed = true;

    /**
     * Empty defaults that loadDeviceInfo uses as fallbacks when the preferences hold no stored
     * values.
     */
    private String firmName = "";
    private String firmVersion = "";

    /**
     * Assigned in onCreate before createContentView runs. autoLogin and its callbacks use it for
     * preferences and error text.
     */
    private Context context = null;

    //系统wifi配置信息
    private final WifiConfiguration[] wifiConfigs = new WifiConfiguration[2];

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the activity (the main thread). onMessageReceived and the Wi-Fi callbacks post here
     * instead of touching views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CONNECT_FAILED:
                    showConnectFailedDialog();
                    break;

                case MSG_DISCONNECT:
                    sendDisconnect();
                    break;

                case MSG_REFRESH: {
                    // getCount() is the fragment count, so every page is refreshed, not only the visible
                    // one.
                    int size = viewPager.getAdapter().getCount();
                    for (int i = 0; i < size; i++) {
                        ((TabPagerAdapter) viewPager.getAdapter()).getFragment(i).refresh();

                    }
                }
                break;

                case MSG_RECONNECT:
                    // Sends request 257 again. Its reply, or another send failure, comes back
                    // through onMessageReceived, where the failure is counted in sendFailCount.
                    DeviceConnector.getInstance().sendRequest(0, 257, null, null);
                    break;

                case MSG_SHOW_STATUS:
                    // Reads statusMessage when this message is handled, not when it was posted, so
                    // the text is whatever onMessageReceived wrote last.
                    showToast(MainActivity.this, statusMessage);
                    break;
                case MSG_SD_NOT_FOUND:
                    // Builds a one-button dialog for the no-SD-card case. Its confirm button only
                    // dismisses the dialog.
                    final View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_ok, null);
                    TextView tvTip = (TextView) dialogView.findViewById(R.id.confirm_content);
                    tvTip.setText(getString(R.string.sd_not_found));
                    dialogView.findViewById(R.id.dialog_confirm).
                                    setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissDialog();
                                        }
                                    });
                    showCustomDialog(dialogView, R.style.dialog, null, null, null, true);
                    break;

                case MSG_DEVICE_CONFIG: {
                    DeviceManager.getInstance(MainActivity.this).checkDevice();

                }
                break;
            }
        }
    };

    /**
     * Counts send failures of request 257. It is reset to 0 when a 257 reply arrives and when the
     * user confirms the retry in the connect-failed dialog.
     */
    private int sendFailCount;
    /**
     * Read and incremented by onBackPressed. A Timer thread sets it back to 0 three seconds after
     * the first press.
     */
    private int backPressCount = 0;

    private void showSessionInvalidToast() {
        ThreadHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.session_invalid);
            }
        });
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Called once at the end of createContentView and again each time ConnectionManager reports a
     * network connection.
     */
    private void reconnectDevice() {
        DeviceManager.getInstance(this).reconnect();
    }

    /**
     * Runs on the main thread for a disconnect_shutdown notification. It drops the device link
     * first, then tells every page, not only the visible one.
     */
    private void sendDisconnect() {
        Logger.debug(logTag, "send disconnect msg");
        DeviceConnector.getInstance().disconnect();
        int size = viewPager.getAdapter().getCount();
        for (int i = 0; i < size; i++) {
            ((TabPagerAdapter) viewPager.getAdapter()).getFragment(i).onDeviceDisconnected();
        }
    }

    /**
     * Logs in silently with the account that loadUserInfo placed in MyApplication and the password
     * saved in preferences. On success it stores the user id and nickname, persists the nickname
     * and notifies AccountManager. On failure it only logs the code and its message.
     */
    private void autoLogin() {
        String account = MyApplication.getInstance().getAccount();
        String password = PreferenceUtils
                .getString(context, "password",
                        "");

        // If either value is empty, it returns before any request is sent, so no loading dialog
        // appears.
        if (PasswordValidator.isEmpty(password) || PasswordValidator.isEmpty(account)) {
            return;
        }

        LoginRequest request = new LoginRequest(new LoginCallback() {
            @Override
            public void onSuccess(String userAccount, String userNickname) {
                dismissLoading();
                MyApplication.getInstance().setUserId(userAccount);
                MyApplication.getInstance().setNickname(userNickname);
                PreferenceUtils.putString(context, "nickname",
                        userNickname);
                AccountManager.getInstance().notifyLogin();
                Logger.debug("http", "login success !!!");
            }

            @Override
            public void onFailure(String errorCode) {
                dismissLoading();
                Logger.debug(
                        "http",
                        "code: " + errorCode
                                + "-----msg: "
                                + RequestErrorHelper.getErrorMessage(errorCode, context));
            }
        });
        request.setAccount(account);
        request.setPassword(password);
        HttpClient.getInstance().execute(request);
        // The loading dialog is shown after the request is handed to HttpClient. Both onSuccess
        // and onFailure dismiss it.
        showLoading(getString(R.string.login_ing));
    }

    /**
     * Without a user id, it opens LoginActivity instead and the album is not opened. Otherwise it
     * passes share_type 1 and upload_type 1, plus the two boolean flags unchanged.
     */
    private void openShareAlbum(boolean isShareToWeChat, boolean isShareToWeChatCircle) {
        if (PasswordValidator.isEmpty(MyApplication.getInstance().getUserId())) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("share_type", 1);
            intent.putExtra("upload_type", 1);
            intent.putExtra("isShareToWeChat", isShareToWeChat);
            intent.putExtra("isShareToWeChatCircle", isShareToWeChatCircle);
            startActivity(intent);
        }
    }

    /**
     * Same login check as openShareAlbum, but with share_type 2 and upload_type 1 and no extra
     * flags.
     */
    private void openAlbumForVideoShare() {
        if (PasswordValidator.isEmpty(MyApplication.getInstance().getUserId())) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("share_type", 2);
            intent.putExtra("upload_type", 1);
            startActivity(intent);
        }
    }

    /**
     * Same login check, with share_type 2 and upload_type 2. The extras are the only difference
     * from openAlbumForVideoShare.
     */
    private void openAlbumForUpload() {
        if (PasswordValidator.isEmpty(MyApplication.getInstance().getUserId())) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AlbumActivity.class);
            intent.putExtra("share_type", 2);
            intent.putExtra("upload_type", 2);
            startActivity(intent);
        }
    }

    @Override
    public void onMessageReceived(int msgType, String json) {
        Logger.info(logTag, "receiver msg:" + json);
        if (DeviceConnector.CONNECT_FAILED.equals(json)) {
            Logger.error(logTag, "connect failed");
            // dialog is the dialog field inherited from BaseActivity. It is dismissed so the
            // connect-failed dialog posted next replaces whatever was showing.
            if (dialog != null) {
                dismissDialog();
            }
            handler.sendEmptyMessage(MSG_CONNECT_FAILED);
            return;
        } else if (DeviceConnector.SEND_FAILED.equalsIgnoreCase(json)
                && msgType == 257 && !isFinishing()) {
            sendFailCount++;
            Logger.error(logTag, "receiver send failed count is " + sendFailCount);
            // Worked example: failures 1 to 3 schedule MSG_RECONNECT after 2000 ms, failures 4 and
            // 5 call connect again at once, and failure 6 and every later one posts the
            // connect-failed dialog.
            if (sendFailCount > 5) {
                Logger.error(logTag, "send failed time max than 5");
                handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                if (dialog != null) {
                    dismissDialog();
                }
            } else if (sendFailCount > 3) {
                DeviceConnector.getInstance().connect(this);
            } else {
                handler.sendEmptyMessageDelayed(MSG_RECONNECT, 2000);
            }
            return;
        }

        int rval = MessageParser.getRval(json);
        int msgId = MessageParser.getMsgId(json);
        DeviceConnector connector = DeviceConnector.getInstance();
        switch (msgId) {
            // The reply to request 257 resets the failure count. A non-zero rval shows the
            // connect-failed dialog and stops. Otherwise the token is stored on the connector
            // before the follow-up commands are sent, in the order 1 ("app_status"), 1280, 100,
            // startListening, 11.
            case 257:
                sendFailCount = 0;
                if (rval != 0) {
                    Logger.error(logTag, "start session error:" + rval);
                    handler.sendEmptyMessage(MSG_CONNECT_FAILED);
                    return;
                }
                GetTokenNumberJson tokenBean = JSON.parseObject(json,
                        GetTokenNumberJson.class);
                int tokenNumber = tokenBean.getParam();
                Logger.debug(logTag, "tokenNumber：" + tokenNumber);
                connector.setTokenNumber(tokenNumber);
                if (dialog != null) {
                    dismissDialog();
                }
                DeviceConnector.getInstance().refreshStatus();
                connector.sendCommand(1, null,
                        "app_status");

                DeviceConnector.getInstance().sendCommand(1280, null, null);
                // Each DeviceState flag is set just before its request is sent: sdInfoRequested
                // before command 100, and deviceInfoRequested before command 11.
                DeviceState.sdInfoRequested = true;
                DeviceConnector.getInstance().sendCommand(100, null, null);

                connector.startListening();
                DeviceState.deviceInfoRequested = true;
                DeviceConnector.getInstance().sendCommand(11, null, null);
                break;

            case 1:
                // A reply with id 1 refreshes the connector's status.
                DeviceConnector.getInstance().refreshStatus();
                if ("app_status".equals(MessageParser.getType(json))
                        && MessageParser.getParam(json).equals("record")) {
                }
                break;

            case 7:
                // The notification type is matched ignoring case. Most types set statusMessage and
                // post MSG_SHOW_STATUS, disconnect_shutdown posts MSG_DISCONNECT, upgrade_status
                // is only logged, and unknown types are ignored.
                NotificationJson notification = DeviceConnector
                        .parseNotification(json);
                String type = notification.getType();

                if ("disconnect_shutdown".equalsIgnoreCase(type)) {
                    handler.sendEmptyMessage(MSG_DISCONNECT);
                } else if ("SD_rm".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_remove);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_insert".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_insert);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_err".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_error);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_abnormal".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_abnormal);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_little".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_little);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_unformat".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_unformat);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("SD_full".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.sd_full);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("upgrade_status".equalsIgnoreCase(type)) {
                    String upgradeProgress = notification.getParam();
                    Log.d(logTag, "upgradeProgress:" + upgradeProgress);
                } else if ("app_upgrade".equalsIgnoreCase(type)) {
                    String status = notification.getParam();
                    // The equals check is case-sensitive, so only a param of exactly "success"
                    // gives the success text. Any other value, including null, gives the failure
                    // text.
                    statusMessage = getString("success".equals(status) ? R.string.upgrade_success : R.string.upgrade_fail);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("system_reboot".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.system_reboot);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                } else if ("upgrade_file".equalsIgnoreCase(type)) {
                    statusMessage = getString(R.string.upgrade_file_err);
                    handler.sendEmptyMessage(MSG_SHOW_STATUS);
                }
                break;

            case 1280:
                // Entries are taken by position: index 0 sets the normal path and type, 1 the
                // event ones and 2 the image ones. Extra entries are skipped, and a shorter
                // listing leaves the remaining connector fields as they were.
                JSONArray listing = JSON.parseObject(json).getJSONArray("listing");
                for (int j = 0; j < listing.size(); j++) {
                    JSONObject jsonObject = listing.getJSONObject(j);
                    switch (j) {
                        case 0:
                            connector.setNormalPath(jsonObject.getString("path"));
                            connector.setNormalType(jsonObject.getString("type"));
                            Logger.info(logTag, "normal path is " + connector.getNormalPath()
                                    + " normal typs is " + connector.getNormalType());
                            break;

                        case 1:
                            connector.setEventPath(jsonObject.getString("path"));
                            connector.setEventType(jsonObject.getString("type"));
                            Logger.info(logTag, "event path is " + connector.getEventPath()
                                    + " event typs is " + connector.getEventType());
                            break;

                        case 2:
                            connector.setImagePath(jsonObject.getString("path"));
                            connector.setImageType(jsonObject.getString("type"));
                            Logger.info(logTag, "img path is " + connector.getImagePath()
                                    + " img typs is " + connector.getImageType());
                            break;
                    }
                }
                break;

            case 11:
                GetDeviceInfoJson deviceInfoJson = JSON.parseObject(json, GetDeviceInfoJson.class);
                // Overwrites the values that loadDeviceInfo set from preferences with the camera
                // type and firmware version reported by the device.
                DeviceManager.getInstance(this).setDeviceInfo(deviceInfoJson.getCamera_type(), deviceInfoJson.getFirm_ver());
                if (isResumed) {
                    handler.sendEmptyMessage(MSG_DEVICE_CONFIG);
                }
                break;

            case 100:
                GetSDInfoJson infoJson = JSON.parseObject(json, GetSDInfoJson.class);
                // Only the case where both values are -1 counts as no card. For example, free -1
                // with total 32000 shows no dialog.
                if (infoJson.getFree_space() == -1 && infoJson.getTotal_space() == -1) {
                    handler.sendEmptyMessage(MSG_SD_NOT_FOUND);
                }
                break;
        }
    }

    /**
     * Builds the view only on the first call and returns the cache on every later one. The order
     * matters: loadUserInfo must run before autoLogin, since autoLogin reads the account it sets.
     */
    protected View createContentView() {
        if (contentView != null) {
            return contentView;
        }
        contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_main_v2, null);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.viewPager);

        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new CameraFragment());
        fragmentList.add(new AlbumFragment());
        fragmentList.add(new MeFragment());
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),
                fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // A limit of 4 is above the three pages, so every fragment stays alive. The refresh,
        // disconnect and Wi-Fi loops therefore reach existing pages.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager creates one tab per adapter page (three here). The layouts array
        // below has three entries, and layouts[i] assumes exactly one entry per tab.
        tabLayout.setupWithViewPager(viewPager);

        final int tabCount = tabLayout.getTabCount();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View[] layouts = {layoutInflater.inflate(R.layout.tabbar_1, null),
                layoutInflater.inflate(R.layout.tabbar_2, null), layoutInflater.inflate(R.layout.tabbar_3, null)};

        for (int i = 0; i < tabCount; i++) {
            tabLayout.getTabAt(i).setCustomView(layouts[i]);

            // Copied per iteration so each touch listener selects its own tab, not the last value
            // of i.
            final int tabIndex = i;
            final View[] pressedView = new View[1];

            ((ViewGroup) tabLayout.getTabAt(i).getCustomView().getParent()).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressedView[0] = view;
                            break;
                        case MotionEvent.ACTION_UP:
                            tabLayout.getTabAt(tabIndex).select();
                            break;
                    }
                    // Every touch on the tab's parent is consumed. Only ACTION_UP selects the
                    // tab at tabIndex.
                    return true;
                }
            });

        }

        // Marks only the first tab's custom view as selected, to match setCurrentItem(0) above.
        for (int i = 0; i < tabCount; i++) {
            if (i == 0) {
                tabLayout.getTabAt(i).getCustomView().setSelected(true);
            } else {
                tabLayout.getTabAt(i).getCustomView().setSelected(false);
            }
        }

        loadUserInfo();
        loadDeviceInfo();

        // Clears the account and user id when the session becomes invalid. After that, the album
        // openers route to LoginActivity, and autoLogin returns early until an account is set
        // again.
        sessionListener = new SessionManager.SessionListener() {
            @Override
            public void onSessionInvalid() {
                MyApplication.getInstance().setAccount("");
                MyApplication.getInstance().setUserId("");
                showSessionInvalidToast();
            }
        };
        SessionManager.getInstance().addListener(sessionListener);

        // setListener registers a single listener on ConnectionManager. Each network connection
        // both reconnects the device and notifies page 0 (CameraFragment).
        ConnectionManager.getInstance().setListener(new ConnectionManager.ConnectionListener() {
            @Override
            public void onConnected() {
                Logger.debug("http main activity", "-----connected----");
                reconnectDevice();
                try {
                    if (viewPager != null && viewPager.getAdapter() != null) {
                        ((TabPagerAdapter) viewPager.getAdapter()).getFragment(0).onNetworkConnected();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (TextUtils.isEmpty(MyApplication.getInstance().getUserId())) {
            autoLogin();
        }

        // The order of the addAction calls below defines the positions 0 to 4 that the click
        // listener switches on.
        actionPopup = new ActionPopup(this);
        actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the "more" icon that onClick swapped for the cancel icon when the popup
                // opened.
                menuButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(MainActivity.this, R.drawable.btn_top_more_bg));
            }
        });
        actionPopup.addAction(new ActionItem(this, getString(R.string.phone_album_title), R.drawable.btn_top_phone_bg));
        actionPopup.addAction(new ActionItem(this, getString(R.string.camera_setting_title), R.drawable.btn_top_setting_bg));
        actionPopup.addAction(new ActionItem(this, getString(R.string.share_picture_title), R.drawable.btn_top_share_bg));
        actionPopup.addAction(new ActionItem(this, getString(R.string.share_video_title), R.drawable.btn_top_video_bg));
        actionPopup.addAction(new ActionItem(this, getString(R.string.violation_report_title), R.drawable.btn_top_vio_bg));
        actionPopup.setItemClickListener(new ActionPopup.ActionItemClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switch (position) {
                    case 0:
                        try {
                            // Position 0 opens the me page (tab 2) and selects item 3 inside it. A
                            // NullPointerException on the way is caught and printed.
                            tabLayout.getTabAt(2).select();
                            adapter.getFragment(2).selectItem(3);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Settings open only while the device link is up; otherwise only a toast
                        // is shown.
                        boolean isConnected = DeviceConnector.getInstance().isConnected();
                        if (isConnected) {
                            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.setting_not_connected), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        openShareAlbum(false, false);
                        break;
                    case 3:
                        openAlbumForVideoShare();
                        break;
                    case 4:
                        openAlbumForUpload();
                        break;
                }
            }
        });
        reconnectDevice();
        menuButton = (ImageButton) contentView.findViewById(R.id.btn_main_menu);
        menuButton.setOnClickListener(this);

        return contentView;
    }

    /**
     * Written by onMessageReceived and read later by the MSG_SHOW_STATUS handler case.
     */
    String statusMessage = "";


    public void showTabBar() {
        findViewById(R.id.line).setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the divider, the tabs and the menu button.
     */
    public void hideTabBar() {
        findViewById(R.id.line).setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
    }

    /**
     * Returns the page index: 0 camera, 1 album, 2 me.
     */
    public int getCurrentTab() {
        return viewPager.getCurrentItem();
    }

    /**
     * Time of the last back press that showed the exit toast in onKeyDown. 0 means there has been
     * no such press yet.
     */
    private long lastBackPressTime = 0l;

    /**
     * @see WifiStateListener#onWifiConnected()
     */
    @Override
    public void onWifiConnected() {
        Logger.info(logTag, "onWifiConnected");
        if (isFirstWifiEvent) {
            isFirstWifiEvent = false;
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
            if (NetworkUtils.isDeviceWifi(this) == false) {
                if (MyApplication.getInstance().isAutoReconnect() == true) {
                    DeviceManager.getInstance(this).reconnect();
                }
            }
        }
    }

    @Override
    public void onWifiDisconnected() {
        Logger.info(logTag, "onWifiDisconnected");
        if (isFirstWifiEvent) {
            isFirstWifiEvent = false;
        } else {

            DeviceConnector.getInstance().disconnect();
            int size = viewPager.getAdapter().getCount();
            for (int i = 0; i < size; i++) {
                ((TabPagerAdapter) viewPager.getAdapter()).getFragment(i).onWifiDisconnected();
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onWifiDisconnected();
            }
            boolean wifi = NetworkUtils.isWifiConnected();
            if (wifi == true) {
                if (MyApplication.getInstance().isAutoReconnect() == true) {
                    DeviceManager.getInstance(this).reconnect();
                }
            }
        }
    }

    public static AppStateHolder sharedHelper;

    /**
     * 处理Back键监听
     */
    @Override
    public void onBackPressed() {

        // Post-increment, so the first press sees 0: it shows the toast and schedules the reset
        // for 3000 ms later. A press that sees 1 finishes the activity, and presses that see
        // higher values do nothing.
        switch (backPressCount++) {
            case 0:
                Toast.makeText(this, "再次按返回键退出", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 3000);
                break;
            case 1:
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The menu button returns at once. dialog_cancel and dialog_confirm come from the dialog
        // built in showConnectFailedDialog, which sets this activity as their listener.
        switch (v.getId()) {
            case R.id.btn_main_menu:
                menuButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.btn_top_cancel_bg));
                actionPopup.show(v);
                return;

            case R.id.dialog_cancel:
                dismissDialog();
                break;

            case R.id.dialog_confirm:
                dismissDialog();
                // Resets the failure count before reconnecting, so the new attempt starts again
                // with the 2000 ms retry stage.
                sendFailCount = 0;
                DeviceConnector.getInstance().connect(this);
                showLoading(getString(R.string.connect_to_device));
                break;
        }
        return;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registering here is what makes EventBus call onEventMainThread.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setContentView(createContentView());
        // Until the privacy notice is accepted, a dialog is shown on each start. Declining
        // finishes the activity, and accepting stores the choice through PrivacyUtils.
        if (!PrivacyUtils.isAccepted(this)) {
            final View view = LayoutInflater.from(this).inflate(R.layout.view_relief_announce, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ib_not_agree:
                            finish();
                            break;
                        case R.id.btn_accept:
                            dismissDialog();
                            PrivacyUtils.setAccepted(MainActivity.this, true);
                            break;
                    }
                }
            };
            view.findViewById(R.id.btn_accept).setOnClickListener(listener);
            view.findViewById(R.id.ib_not_agree).setOnClickListener(listener);
            showCustomDialog(view, R.style.dialog, null, null, null, false);
        }
    }

    @Override
    protected void onDestroy() {
        android.os.Process.killProcess(android.os.Process.myPid());
        // Pairs with addListener in createContentView.
        SessionManager.getInstance().removeListener(sessionListener);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        ConnectionManager.getInstance().release();
        DeviceConnector.getInstance().release();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread for each posted FragmentEvent, so selecting a tab
     * here needs no handler.
     */
    public void onEventMainThread(FragmentEvent event) {
        switch (event.getMsgType()) {

            // Only message type 1 is handled; it selects the tab at index 2. Other types are
            // ignored.
            case 1:
                tabLayout.getTabAt(2).select();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (CameraFragment.isBackDisabled) {
                return false;
            } else {
                if (DeviceManager.getInstance(this).isBusy()) {
                } else {
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        showToast(this, getString(R.string.click_exit_app));
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        finish();
                        System.exit(0);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so a locale change made while the app was in the background
        // is picked up.
        LocaleUtils.isChinese = getResources().getConfiguration().locale.getCountry().equals("CN");
        isResumed = true;
    }

    /**
     * Reads firmName and firmVersion from the "deviceInfo" preferences, keeping the current field
     * values when a key is absent. It passes them to DeviceManager until a device-info reply
     * replaces them.
     */
    public void loadDeviceInfo() {

        SharedPreferences preferences = getSharedPreferences(
                "deviceInfo", Context.MODE_PRIVATE);
        firmName = preferences.getString("firmName",
                firmName);
        firmVersion = preferences.getString("firmVersion",
                firmVersion);
        DeviceManager.getInstance(this).setDeviceInfo(firmName, firmVersion);
        Logger.info(logTag, "Get device info: " + firmName + " / " + firmVersion);
    }

    /**
     * Copies the stored account and nickname, or "" when absent, into MyApplication. autoLogin
     * later uses the account from there.
     */
    public void loadUserInfo() {
        SharedPreferences preferences = getSharedPreferences(
                PreferenceUtils.FILE, Context.MODE_PRIVATE);
        String userAccount = preferences.getString("account", "");
        String userNickname = preferences.getString("nickname", "");
        MyApplication.getInstance().setNickname(userNickname);
        MyApplication.getInstance().setAccount(userAccount);
        Logger.info(logTag, "Get user account / nickname: " + userAccount + " / " + userNickname);
    }

    /**
     * Both buttons route to this activity's onClick: cancel only dismisses, while confirm resets
     * the failure count and connects again.
     */
    public void showConnectFailedDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ok_cancel, null);
        ((TextView) dialogView.findViewById(R.id.confirm_content)).setText(R.string.connect_failed);
        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(this);
        showCustomDialog(dialogView, R.style.dialog, null, null, null, true);
    }

}
