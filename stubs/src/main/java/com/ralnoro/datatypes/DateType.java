/*
 * Stand-in for the vendor platform (com.ralnoro.datatypes.DateType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.datatypes;

import java.sql.Date;

public class DateType implements DataTypeInterface {

    public DateType() {
    }

    public static Object formatSASDate(Date date) {
        throw new UnsupportedOperationException("stand-in: DateType.formatSASDate");
    }
}
