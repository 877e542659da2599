package com.hikvision.automobile.http.callback;

public interface LoginCallback {
    /** account is the user id that the server keeps for the account. */
    void onSuccess(String account, String nickname);

    void onFailure(String code);
}
