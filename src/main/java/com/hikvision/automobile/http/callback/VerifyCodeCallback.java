/*
 * VerifyCodeRequest's result: the length from the answer, or the error code.
 */
package com.hikvision.automobile.http.callback;

public interface VerifyCodeCallback {
    void onSuccess(int length);

    void onFailure(String code);
}
