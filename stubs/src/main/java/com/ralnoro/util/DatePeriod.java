/*
 * Stand-in for the vendor platform (com.ralnoro.util.DatePeriod), written from the callers in this program: the day a
 * date prompt holds, with the java.util.Date style getters the program reads (year since 1900, month from 0).
 */
package com.ralnoro.util;

import java.time.LocalDate;
import java.time.ZoneId;

public class DatePeriod {
    private final LocalDate day;

    private DatePeriod(LocalDate day) {
        this.day = day;
    }

    /** The day of an ISO text, yyyy-MM-dd. */
    public static DatePeriod parse(String isoDay) {
        return new DatePeriod(LocalDate.parse(isoDay));
    }

    public int getDate() {
        return day.getDayOfMonth();
    }

    public int getMonth() {
        return day.getMonthValue() - 1;
    }

    /** Milliseconds of the day's start in the local time zone. */
    public long getTime() {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public int getYear() {
        return day.getYear() - 1900;
    }

    public String toString() {
        return day.toString();
    }
}
