/*
 * Changes the password. Callers set account, userId, both encrypted passwords and the verification
 * code, then HttpClient.execute posts them to "modifyPassword". The callback gets the answer's
 * code and msg, or the failure code; for example, "1003" maps to the bad-verification-code
 * message.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.ModifyPwdCallback;

/** Changes the password: both passwords encrypted, with the verification code. */
public class ModifyPwdRequest extends BaseRequest {

    private final ModifyPwdCallback callback;

    public ModifyPwdRequest(ModifyPwdCallback callback) {
        this.callback = callback;
    }

    public void setAccount(String account) {
        params.put("account", account);
    }

    public void setUserId(String userId) {
        params.put("userId", userId);
    }

    public void setOldPassword(String oldPassword) {
        params.put("oldPassword", oldPassword);
    }

    public void setNewPassword(String newPassword) {
        params.put("newPassword", newPassword);
    }

    /**
     * Put as a string, so leading zeros of a code such as "0427" survive.
     */
    public void setVerifyCode(String verifyCode) {
        params.put("verifyCode", verifyCode);
    }

    @Override
    public String getPath() {
        return "modifyPassword";
    }

    @Override
    public void onSuccess(JSONObject response) {
        callback.onSuccess(response.getString("code"), response.getString("msg"));
    }

    @Override
    public void onFailure(String code) {
        callback.onFailure(code);
    }
}
