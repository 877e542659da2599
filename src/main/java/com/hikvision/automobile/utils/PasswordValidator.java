package com.hikvision.automobile.utils;

/**
 * Checks of user input, and the time format of the players.
 */
public class PasswordValidator {

    /**
     * Seconds as mm:ss, or hh:mm:ss from one hour on; 61 gives "01:01".
     */
    public static String formatTime(Long seconds) {
        long value = seconds == null ? 0 : seconds;
        long hours = value / 3600;
        long minutes = value % 3600 / 60;
        long rest = value % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format("%02d:%02d", minutes, rest);
    }
}
