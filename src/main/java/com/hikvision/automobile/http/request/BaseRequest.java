package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;

/**
 * One call of the sharing server: its path, its parameters, and how the answer reaches the
 * request's callback.
 */
public abstract class BaseRequest {

    protected final JSONObject params = new JSONObject();

    public abstract String getPath();

    public JSONObject getParams() {
        return params;
    }

    /** The server answered code "0"; response holds "msg" and "data". */
    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(String code);
}
