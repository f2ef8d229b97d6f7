/*
 * Stand-in for the vendor platform (com.ralnoro.datatypes.TimeType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.datatypes;

public class TimeType implements DataTypeInterface {

    public TimeType() {
    }
}
