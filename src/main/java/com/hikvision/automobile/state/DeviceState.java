package com.hikvision.automobile.state;

/** What has been asked of the camera in this session. */
public class DeviceState {
    public static boolean sdInfoRequested = false;
    public static boolean deviceInfoRequested = false;
}
