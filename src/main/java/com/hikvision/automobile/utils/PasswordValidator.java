package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.haizhen.automobile.R;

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

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** A car number: an optional province character, a letter, then 5 or 6 letters or digits. */
    public static boolean isValid(String carNum) {
        return carNum != null && carNum.matches("[\\u4e00-\\u9fa5]?[A-Z][A-Z0-9]{5,6}");
    }

    /** A password may hold printable ASCII only, no spaces. */
    public static boolean isInvalid(String password) {
        for (char c : password.toCharArray()) {
            if (c < 0x21 || c > 0x7e) {
                return true;
            }
        }
        return false;
    }

    /** Empty, invalid or not 6 to 16 characters long: a toast says why, and false. */
    public static boolean checkPassword(Context context, String password) {
        int tip = 0;
        if (TextUtils.isEmpty(password)) {
            tip = R.string.password_empty_tip;
        } else if (isInvalid(password)) {
            tip = R.string.password_invalid_tip;
        } else if (password.length() < 6 || password.length() > 16) {
            tip = R.string.password_length_tip;
        }
        if (tip != 0) {
            ToastUtil.show(context, tip);
            return false;
        }
        return true;
    }
}
