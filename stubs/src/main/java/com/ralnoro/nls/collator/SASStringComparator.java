/*
 * Stand-in for the vendor platform (com.ralnoro.nls.collator.SASStringComparator), written from the callers in this
 * program: compares text in the order of a locale's collator.
 */
package com.ralnoro.nls.collator;

import java.text.Collator;

public class SASStringComparator {
    private final Collator collator;

    SASStringComparator(Collator collator) {
        this.collator = collator;
    }

    public int compare(Object value, Object value1) {
        return collator.compare(String.valueOf(value), String.valueOf(value1));
    }
}
