/*
 * Pages through shared logs. Callers set only the filters they need, and each setter puts a single
 * key into the inherited params. HttpClient.execute then posts those params to "logs". On success
 * the "data" object is read twice: once as a Page for its page number, and once for its "logs"
 * array of CarLog. The failure code is dropped before it reaches the callback.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;
import com.hikvision.automobile.http.callback.LogCallback;

/**
 * A page of shared logs, newest first: the user's own when the user is given, else everyone's.
 */
public class LogRequest extends BaseRequest {

    private final LogCallback callback;

    public LogRequest(LogCallback callback) {
        this.callback = callback;
    }

    /**
     * A setter that is never called leaves its key out of the request entirely, instead of sending
     * a default value.
     */
    public void setAccount(String account) {
        params.put("account", account);
    }

    public void setUserId(String userId) {
        params.put("userId", userId);
    }

    public void setLogType(int logType) {
        params.put("logType", logType);
    }

    public void setStatus(int status) {
        params.put("status", status);
    }

    public void setPageSize(int pageSize) {
        params.put("pageSize", pageSize);
    }

    public void setDateMode(int dateMode) {
        params.put("dateMode", dateMode);
    }

    public void setAccessToken(String accessToken) {
        params.put("accessToken", accessToken);
    }

    public void setUserVehicleId(String userVehicleId) {
        params.put("userVehicleId", userVehicleId);
    }

    public void setPageNo(int pageNo) {
        params.put("pageNo", pageNo);
    }

    @Override
    public String getPath() {
        return "logs";
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        callback.onSuccess(data.toJavaObject(Page.class), data.getJSONArray("logs").toJavaList(CarLog.class));
    }

    @Override
    public void onFailure(String code) {
        callback.onFailure();
    }
}
