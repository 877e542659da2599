package com.hikvision.automobile.model;

/** The camera's answer to SD info (100); both -1 when there is no card. */
public class GetSDInfoJson {

    private long free_space;
    private long total_space;

    public long getFree_space() {
        return free_space;
    }

    public void setFree_space(long free_space) {
        this.free_space = free_space;
    }

    public long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(long total_space) {
        this.total_space = total_space;
    }
}
