/*
 * DeleteCarLogRequest's result: the answer's code and msg, or the error code.
 */
package com.hikvision.automobile.http.callback;

public interface DeleteCarLogCallback {
    void onSuccess(String code, String msg);

    void onFailure(String code);
}
