package com.hikvision.automobile.model;

/** The camera's answer to start session (257): param is the session's token. */
public class GetTokenNumberJson {

    private int param;

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }
}
