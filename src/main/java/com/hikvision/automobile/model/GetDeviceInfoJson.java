/*
 * fastjson fills this through the setters, whose underscore names match the reply's keys
 * camera_type and firm_ver.
 */
package com.hikvision.automobile.model;

/** The camera's answer to device info (11). */
public class GetDeviceInfoJson {

    private String camera_type;
    private String firm_ver;

    public String getCamera_type() {
        return camera_type;
    }

    public void setCamera_type(String camera_type) {
        this.camera_type = camera_type;
    }

    public String getFirm_ver() {
        return firm_ver;
    }

    public void setFirm_ver(String firm_ver) {
        this.firm_ver = firm_ver;
    }
}
