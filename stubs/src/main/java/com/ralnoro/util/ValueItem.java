/*
 * Stand-in for the vendor platform (com.ralnoro.util.ValueItem), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.util;

public class ValueItem {

    public ValueItem(Object value, Object value1) {
    }
}
