/*
 * Stand-in for the vendor platform (com.ralnoro.util.DatePeriod), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.util;

public class DatePeriod {

    public int getDate() {
        throw new UnsupportedOperationException("stand-in: DatePeriod.getDate");
    }

    public int getMonth() {
        throw new UnsupportedOperationException("stand-in: DatePeriod.getMonth");
    }

    public long getTime() {
        throw new UnsupportedOperationException("stand-in: DatePeriod.getTime");
    }

    public int getYear() {
        throw new UnsupportedOperationException("stand-in: DatePeriod.getYear");
    }
}
