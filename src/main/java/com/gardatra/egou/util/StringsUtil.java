/*
 * Joins collections into delimited strings and turns loosely formatted numeric text into an
 * Integer, Long or Double. Each parser first strips everything except digits, dots and one leading
 * minus sign. It then parses the result and returns null, instead of throwing, when parsing still
 * fails.
 */
package com.gardatra.egou.util;

import android.util.Log;

import java.util.Collection;

public class StringsUtil {

    private static final String TAG = "StringsUtil";

    /**
     * Puts separator between elements only, never at the ends. An empty collection gives "", and a null
     * element is written as "null".
     */
    public static String implode(Collection<?> segs, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (Object segment : segs) {
            if (!first) {
                stringBuilder.append(separator);
            } else {
                first = false;
            }
            stringBuilder.append(segment);
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the same way as the String-separator overload, but puts a single char between
     * elements. For example, [1, 2, 3] with ',' gives "1,2,3".
     */
    public static String implode(Collection<?> segs, char c) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (Object segment : segs) {
            if (!first) {
                stringBuilder.append(c);
            } else {
                first = false;
            }
            stringBuilder.append(segment);
        }
        return stringBuilder.toString();
    }

    /**
     * Variant for primitive longs. An empty array gives an empty string.
     */
    public static String implode(long[] segs, char c) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean first = true;
        for (long segment : segs) {
            if (!first) {
                stringBuilder.append(c);
            } else {
                first = false;
            }
            stringBuilder.append(segment);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null when filtering leaves nothing. It also returns null when parseInt throws, as
     * for "12.5" or for "3000000000", which is beyond the int range, and the failure is logged at
     * debug level.
     */
    public static Integer toInteger(String str) {
        Integer value = null;
        str = filterNoNumberChars(str);
        if (str != null && !str.isEmpty() && isNumeric(str)) {
            try {
                value = Integer.parseInt(str);
            } catch (Throwable throwable) {
                Log.d(TAG, str, throwable);
            }
        }
        return value;
    }

    /**
     * Follows the same steps as toInteger but with the long range, so "3000000000" parses here.
     */
    public static Long toLong(String str) {
        Long value = null;
        str = filterNoNumberChars(str);
        if (str != null && !str.isEmpty() && isNumeric(str)) {
            try {
                value = Long.parseLong(str);
            } catch (Throwable throwable) {
                Log.d(TAG, str, throwable);
            }
        }
        return value;
    }

    /**
     * Accepts decimals: "$-12.50" filters to "-12.50" and parses. "1.2.3" survives filtering but
     * fails in parseDouble and yields null.
     */
    public static Double toDouble(String str) {
        Double value = null;
        str = filterNoNumberChars(str);
        if (str != null && !str.isEmpty() && isNumeric(str)) {
            try {
                value = Double.parseDouble(str);
            } catch (Throwable throwable) {
                Log.d(TAG, str, throwable);
            }
        }
        return value;
    }

    /**
     * Returns false at the first character other than a digit, '.' or '-'. Several dots are still
     * accepted here and are left for the parser to reject.
     */
    private static boolean isNumeric(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // a minus sign is only allowed as the first character
            if ((chars[i] == '-' && i != 0) ||
                    (!Character.isDigit(chars[i]) && chars[i] != '.' && chars[i] != '-')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps digits and dots in their order and drops everything else. A '-' is kept only when
     * nothing has been kept before it, so "a-5" gives "-5", "--5" gives "-5" and "5-3" gives "53".
     * Empty input gives an empty string.
     */
    private static String filterNoNumberChars(String str) {
        char[] chars = str.toCharArray();
        StringBuilder stringBuilder = new StringBuilder(chars.length);
        boolean allowNegative = true;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '-') {
                if (allowNegative) {
                    stringBuilder.append('-');
                    allowNegative = false;
                }
            } else if (!(chars[i] < '0' || chars[i] > '9') || chars[i] == '.') {
                stringBuilder.append(chars[i]);
                if (allowNegative) {
                    allowNegative = false;
                }
            }
        }
        return stringBuilder.toString();
    }

}
