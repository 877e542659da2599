package com.hikvision.automobile.utils;

public class LocaleUtils {
    /** Set by MainActivity from the locale: true for China. */
    public static boolean isChinese = false;
}
