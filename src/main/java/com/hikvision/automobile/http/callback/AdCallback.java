/*
 * AdRequest's result when run through HttpClient.execute; a failure carries no code.
 */
package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.AdLog;

import java.util.List;

public interface AdCallback {
    void onSuccess(int count, List<AdLog> ads);

    void onFailure();
}
