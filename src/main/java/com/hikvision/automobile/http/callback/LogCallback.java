/*
 * LogRequest's result: the page number and that page's logs, or a failure that carries no code.
 */
package com.hikvision.automobile.http.callback;

import com.hikvision.automobile.http.bean.CarLog;
import com.hikvision.automobile.http.bean.Page;

import java.util.List;

public interface LogCallback {
    void onSuccess(Page page, List<CarLog> carLogs);

    void onFailure();
}
