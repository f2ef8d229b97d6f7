/*
 * Stand-in for the vendor platform (com.ralnoro.util.ValueItem), written from the callers in this program: one value a
 * prompt offers, with the text shown for it (the program gives the shown text first, the value second).
 */
package com.ralnoro.util;

public class ValueItem {
    private final Object label;
    private final Object value;

    public ValueItem(Object label, Object value) {
        this.label = label;
        this.value = value;
    }

    public Object getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
