package com.hikvision.automobile.http.bean;

/** Which page of a list the server answered (1-based). */
public class Page {

    private int page;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
