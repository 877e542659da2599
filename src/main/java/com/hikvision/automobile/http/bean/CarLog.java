/*
 * Carries one shared log between the server's JSON and Android components. fastjson fills it
 * through the setters when HttpClient.getNearbyLogs or LogRequest turn a "logs" array into a list.
 * Parcelable lets it travel in Intents and Bundles. Coordinates stay as the server's text and are
 * parsed only when they are read.
 */
package com.hikvision.automobile.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shared log (a video or picture from the camera) as the sharing server lists it.
 */
public class CarLog implements Parcelable {

    private int msgId;
    private String url;
    private String mediaUrl;
    private String mediaCoverUrl;
    private String carNum;
    private String latitude;
    private String longitude;

    public CarLog() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected CarLog(Parcel in) {
        msgId = in.readInt();
        url = in.readString();
        mediaUrl = in.readString();
        mediaCoverUrl = in.readString();
        carNum = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgId);
        dest.writeString(url);
        dest.writeString(mediaUrl);
        dest.writeString(mediaCoverUrl);
        dest.writeString(carNum);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild parcelled CarLog objects and arrays of
     * them.
     */
    public static final Creator<CarLog> CREATOR = new Creator<CarLog>() {
        @Override
        public CarLog createFromParcel(Parcel in) {
            return new CarLog(in);
        }

        @Override
        public CarLog[] newArray(int size) {
            return new CarLog[size];
        }
    };

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    /** The log's page on the sharing server, the address that is shared. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaCoverUrl() {
        return mediaCoverUrl;
    }

    public void setMediaCoverUrl(String mediaCoverUrl) {
        this.mediaCoverUrl = mediaCoverUrl;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    /** The server sends coordinates as text; a malformed one throws NumberFormatException. */
    public double getLatitude() {
        // The text "31.23" reads as 31.23. A latitude that was never set stays null, and
        // Double.parseDouble(null) throws NullPointerException.
        return Double.parseDouble(latitude);
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return Double.parseDouble(longitude);
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
