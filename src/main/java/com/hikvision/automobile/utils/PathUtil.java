package com.hikvision.automobile.utils;

public class PathUtil {

    /** The part after the last '/', e.g. "/a/b/video.mp4" gives "video.mp4". */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
