/*
 * Requests a verification code for the account. The type and mode are posted to "verifyCode" as
 * given. On success the callback receives data.length, and any failure code passes through.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.VerifyCodeCallback;

/** Asks the server to send a verification code to the account; the answer gives its length. */
public class VerifyCodeRequest extends BaseRequest {

    private final VerifyCodeCallback callback;

    public VerifyCodeRequest(VerifyCodeCallback callback) {
        this.callback = callback;
    }

    public void setAccount(String account) {
        params.put("account", account);
    }

    public void setType(int type) {
        params.put("type", type);
    }

    public void setMode(int mode) {
        params.put("mode", mode);
    }

    @Override
    public String getPath() {
        return "verifyCode";
    }

    @Override
    public void onSuccess(JSONObject response) {
        // fastjson's getIntValue gives 0 for a missing "length", so the callback then sees 0
        // instead of an exception.
        callback.onSuccess(response.getJSONObject("data").getIntValue("length"));
    }

    @Override
    public void onFailure(String code) {
        callback.onFailure(code);
    }
}
