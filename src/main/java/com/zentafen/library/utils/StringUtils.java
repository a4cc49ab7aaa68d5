package com.zentafen.library.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String emptyFormat() {
        return "";
    }

    /**
     * The string itself, or "" for null.
     */
    public static String stringFormat(String s) {
        return s == null ? emptyFormat() : s;
    }
}
