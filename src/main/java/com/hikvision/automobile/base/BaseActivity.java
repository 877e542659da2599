package com.hikvision.automobile.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.haizhen.automobile.R;
import com.hikvision.automobile.manager.WifiStateListener;
import com.hikvision.automobile.utils.DeviceConnector;

/**
 * Base of the app's activities: the shared title bar (view_top_title) and its clicks, the loading
 * tip, custom dialogs, the camera's messages, and Wi-Fi changes for a WifiStateListener.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener,
        DeviceConnector.MessageListener {

    private ProgressDialog loadingDialog;
    // read on the camera's threads too (MainActivity closes the current dialog there)
    protected volatile Dialog dialog;
    private BroadcastReceiver wifiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made at once, so showLoading makes it the current dialog without delay, before a quick
        // camera reply looks for it.
        loadingDialog = new ProgressDialog(this);
        if (this instanceof WifiStateListener) {
            // The broadcast is sticky: the current state arrives at once, then each change.
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null && info.isConnected()) {
                        ((WifiStateListener) BaseActivity.this).onWifiConnected();
                    } else if (info == null || info.getState() == NetworkInfo.State.DISCONNECTED) {
                        ((WifiStateListener) BaseActivity.this).onWifiDisconnected();
                    }
                }
            };
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    /** A camera message (see DeviceConnector); activities that talk to the camera override it. */
    @Override
    public void onMessageReceived(int msgType, String json) {
    }

    // Camera replies close the current dialog on their own threads: the dialog methods take turns.
    public synchronized void showCustomDialog(View view, int style, DialogInterface.OnDismissListener onDismiss,
                                 DialogInterface.OnCancelListener onCancel,
                                 DialogInterface.OnKeyListener onKey, boolean cancelable) {
        dismissDialog();
        dialog = new Dialog(this, style);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(onDismiss);
        dialog.setOnCancelListener(onCancel);
        dialog.setOnKeyListener(onKey);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    public synchronized void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void setTopTitle(String title) {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /** The title bar's buttons call this (android:onClick); its back button closes the screen. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    public void showLoading(int resId) {
        showLoading(getString(resId));
    }

    public synchronized void showLoading(String message) {
        // The tip is the current dialog: it closes the one shown before, and dismissDialog closes it.
        if (dialog != loadingDialog) {
            dismissDialog();
            dialog = loadingDialog;
        }
        loadingDialog.setMessage(message);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    /** Closes the loading tip only, not a dialog shown after it. */
    public synchronized void dismissLoading() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (dialog == loadingDialog) {
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        dismissDialog();
        dismissLoading();
        super.onDestroy();
    }
}
