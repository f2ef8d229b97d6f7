/*
 * Stand-in for the vendor platform (com.ralnoro.net.util.DateConverter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.net.util;

import java.util.Calendar;

public class DateConverter {

    public static void corbaToJava(long l, Calendar calendar) {
        throw new UnsupportedOperationException("stand-in: DateConverter.corbaToJava");
    }
}
