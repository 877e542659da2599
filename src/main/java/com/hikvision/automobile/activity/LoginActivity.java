/*
 * Signs the user in by putting the typed account and the encrypted password into a LoginRequest
 * that HttpClient runs. Each callback outcome is posted to the UI thread through ThreadHelper
 * before it touches views. On success the app object records the user, the encrypted password is
 * saved under "password", AccountManager is told and the screen closes. On failure the loading tip
 * closes and a toast shows the message for the error code.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.haizhen.automobile.R;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.http.HttpClient;
import com.hikvision.automobile.http.RequestErrorHelper;
import com.hikvision.automobile.http.callback.LoginCallback;
import com.hikvision.automobile.http.request.LoginRequest;
import com.hikvision.automobile.manager.AccountManager;
import com.hikvision.automobile.utils.EncryptUtil;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.ThreadHelper;
import com.hikvision.automobile.utils.ToastUtil;

/**
 * Signs in, and keeps the account and the encrypted password for MainActivity's auto-login.
 */
public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTopTitle(getString(R.string.login));
        accountEdit = (EditText) findViewById(R.id.et_account);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onClick(android.view.View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_login) {
            login();
        }
    }

    private void login() {
        final String account = accountEdit.getText().toString().trim();
        // Both values are trimmed, so surrounding spaces never reach the server. The password is
        // encrypted once and that same value is both sent and stored.
        final String password = EncryptUtil.encrypt(passwordEdit.getText().toString().trim());
        showLoading(R.string.login_ing);
        LoginRequest request = new LoginRequest(new LoginCallback() {
            @Override
            public void onSuccess(final String userId, final String nickname) {
                // Posted to the UI thread because it dismisses the dialog, fills the app object
                // and finishes the activity.
                ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        MyApplication application = MyApplication.getInstance();
                        application.setAccount(account);
                        application.setUserId(userId);
                        application.setNickname(nickname);
                        // Only the password is persisted here. The account goes into
                        // MyApplication's in-memory field.
                        PreferenceUtils.putString(LoginActivity.this, "password", password);
                        // Listeners are told after the app object is filled, so they read the new
                        // user.
                        AccountManager.getInstance().notifyLogin();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final String code) {
                ThreadHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtil.show(LoginActivity.this, RequestErrorHelper.getErrorMessage(code, LoginActivity.this));
                    }
                });
            }
        });
        // Empty fields are sent as they are, because nothing here checks them. The request is
        // filled after its callback is set and is executed last.
        request.setAccount(account);
        request.setPassword(password);
        HttpClient.getInstance().execute(request);
    }
}
