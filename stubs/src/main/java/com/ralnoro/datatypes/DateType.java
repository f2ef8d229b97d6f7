/*
 * Stand-in for the vendor platform (com.ralnoro.datatypes.DateType), written from the callers in this program: the date
 * type of a prompt's values.
 */
package com.ralnoro.datatypes;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateType implements DataTypeInterface {

    public DateType() {
    }

    /** The date as SAS writes it with the DATE9. format, e.g. 31JAN2020; "." for a missing date. */
    public static Object formatSASDate(Date date) {
        return date == null ? "." : new SimpleDateFormat("ddMMMyyyy", Locale.US).format(date).toUpperCase();
    }
}
