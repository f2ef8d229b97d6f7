/*
 * Stand-in for the vendor platform (com.ralnoro.text.SASFormat), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.text;

import java.text.Format;
import java.util.Locale;

public abstract class SASFormat extends Format {

    public static Object getInstance(String value, Locale locale) {
        throw new UnsupportedOperationException("stand-in: SASFormat.getInstance");
    }
}
