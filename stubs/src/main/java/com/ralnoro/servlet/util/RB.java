/*
 * Stand-in for the vendor platform (com.ralnoro.servlet.util.RB), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.servlet.util;

import java.util.Locale;

public class RB {

    public static String getStringResource(String value, String value1, Locale locale) {
        throw new UnsupportedOperationException("stand-in: RB.getStringResource");
    }
}
