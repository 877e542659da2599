/*
 * Asks the server to delete logs by msg id. Callers fill account, userId and msgIds through the
 * setters before HttpClient.execute posts them to "deleteLogs". The answer's code and msg, or the
 * failure code, go straight to the callback.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.callback.DeleteCarLogCallback;

import java.util.List;

/** Deletes the user's shared logs with the given msg ids. */
public class DeleteCarLogRequest extends BaseRequest {

    private final DeleteCarLogCallback callback;

    public DeleteCarLogRequest(DeleteCarLogCallback callback) {
        this.callback = callback;
    }

    public void setAccount(String account) {
        params.put("account", account);
    }

    public void setUserId(String userId) {
        params.put("userId", userId);
    }

    /**
     * fastjson writes the list as a JSON array, so the ids 12 and 15 post as "msgIds":[12,15].
     */
    public void setMsgIds(List<Integer> msgIds) {
        params.put("msgIds", msgIds);
    }

    @Override
    public String getPath() {
        return "deleteLogs";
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
