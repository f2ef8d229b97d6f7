/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SASIOMDefs;

public class DateTimeSeqHolder {

    public DateTimeSeqHolder() {
    }
}
