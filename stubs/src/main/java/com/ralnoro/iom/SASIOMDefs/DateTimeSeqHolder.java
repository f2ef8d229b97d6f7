/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder), written from the callers in this program:
 * only the members they use. The times are CORBA times (see com.ralnoro.net.util.DateConverter).
 */
package com.ralnoro.iom.SASIOMDefs;

public class DateTimeSeqHolder {
    public long[] value;

    public DateTimeSeqHolder() {
    }
}
