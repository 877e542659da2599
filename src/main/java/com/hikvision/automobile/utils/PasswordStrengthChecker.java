package com.hikvision.automobile.utils;

public class PasswordStrengthChecker {

    /**
     * 0 low, 1 middle, 2 high: how many of digits, letters and other characters the password
     * mixes, less one.
     */
    public static int getLevel(String password) {
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isLetter(c)) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        return Math.max(0, kinds - 1);
    }
}
