/*
 * Maps an error code that HttpClient hands to a request's onFailure to a localized string
 * resource. Known codes each pick a fixed message, and any other code falls back to a generic
 * message that shows the code.
 */
package com.hikvision.automobile.http;

import android.content.Context;

import com.haizhen.automobile.R;

/**
 * A readable message for each error code that the sharing server answers.
 */
public class RequestErrorHelper {

    public static String getErrorMessage(String code, Context context) {
        int resId;
        if (HttpClient.CODE_NETWORK_ERROR.equals(code)) {
            resId = R.string.error_network;
        } else if ("1001".equals(code)) {
            resId = R.string.error_account;
        } else if ("1002".equals(code)) {
            resId = R.string.error_password;
        } else if ("1003".equals(code)) {
            resId = R.string.error_verify_code;
        } else if (HttpClient.CODE_SESSION_INVALID.equals(code)) {
            resId = R.string.session_invalid;
        } else if ("1005".equals(code)) {
            resId = R.string.error_log_not_found;
        } else {
            // An unlisted code such as "2001" is passed as the format argument of
            // R.string.error_unknown, so the user still sees which code came back.
            return context.getString(R.string.error_unknown, code);
        }
        return context.getString(resId);
    }
}
