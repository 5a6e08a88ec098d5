/*
 * Checks whether a string is an 11-digit number that starts with 1.
 */
package com.gardatra.egou.util;

import java.util.regex.Pattern;

public class ValidUtil {

    private static Pattern mobilePtn = Pattern.compile("^1[0-9]{10}$");

    public static boolean isMobile(String string){
        // The ^ and $ anchors make find match only the whole string, so "12345678901" passes and
        // the ten-digit "1234567890" fails.
        return mobilePtn.matcher(string).find();
    }

}
