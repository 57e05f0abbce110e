package com.pelralia.droid.util;

/**
 * Plain checks on values.
 */
public class CheckUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
