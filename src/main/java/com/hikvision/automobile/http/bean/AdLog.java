package com.hikvision.automobile.http.bean;

/** An ad of the square's banner: its picture and the page it links to. */
public class AdLog {

    private String imageUrl;
    private String hrefUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }
}
