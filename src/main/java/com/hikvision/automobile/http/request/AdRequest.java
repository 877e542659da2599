/*
 * Fetches the banner ads. The request sends no parameters and posts to "ads". On code "0" the
 * callback gets data.count and the data.ads array parsed into AdLog objects. Any failure code,
 * including a network error, becomes a plain onFailure.
 */
package com.hikvision.automobile.http.request;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.http.bean.AdLog;
import com.hikvision.automobile.http.callback.AdCallback;

/** The square's ads. */
public class AdRequest extends BaseRequest {

    private final AdCallback callback;

    public AdRequest(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public String getPath() {
        return "ads";
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = response.getJSONObject("data");
        callback.onSuccess(data.getIntValue("count"), data.getJSONArray("ads").toJavaList(AdLog.class));
    }

    @Override
    public void onFailure(String code) {
        callback.onFailure();
    }
}
