package com.hikvision.automobile.model;

/** A notification (msg_id 7) that the camera sends on its own. */
public class NotificationJson {

    private String type;
    private String param;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
