/*
 * Stand-in for the vendor platform (com.ralnoro.net.util.DateConverter), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.net.util;

import java.util.Calendar;

public class DateConverter {
    // CORBA time: 100-nanosecond units since 15 October 1582 00:00 UTC; this many milliseconds before 1 January 1970
    private static final long CORBA_EPOCH_MILLIS = 12219292800000L;

    public static void corbaToJava(long l, Calendar calendar) {
        calendar.setTimeInMillis(l / 10000L - CORBA_EPOCH_MILLIS);
    }

    /** The CORBA time of a Java time in milliseconds (used by the stand-in workspace server). */
    public static long javaToCorba(long millis) {
        return (millis + CORBA_EPOCH_MILLIS) * 10000L;
    }
}
