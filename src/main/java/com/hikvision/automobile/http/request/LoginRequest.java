/*
 * Signs in by posting the account and the already encrypted password to "login". On success the
 * callback gets data.userId and data.nickname. A failure code is passed through unchanged; for
 * example, "1002" maps to the wrong-password message in RequestErrorHelper.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.LoginCallback;

/** Signs in with the account and the encrypted password. */
public class LoginRequest extends BaseRequest {

    private final LoginCallback callback;

    public LoginRequest(LoginCallback callback) {
        this.callback = callback;
    }

    public void setAccount(String account) {
        params.put("account", account);
    }

    public void setPassword(String password) {
        params.put("password", password);
    }

    @Override
    public String getPath() {
        return "login";
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        // The server's userId arrives in the callback's account parameter.
        callback.onSuccess(data.getString("userId"), data.getString("nickname"));
    }

    @Override
    public void onFailure(String code) {
        callback.onFailure(code);
    }
}
