/*
 * Stand-in for the vendor platform (com.ralnoro.datatypes.StringType), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.datatypes;

public class StringType implements DataTypeInterface {

    public StringType() {
    }
}
