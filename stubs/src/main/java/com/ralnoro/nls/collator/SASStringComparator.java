/*
 * Stand-in for the vendor platform (com.ralnoro.nls.collator.SASStringComparator), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.nls.collator;

public class SASStringComparator {

    public int compare(Object value, Object value1) {
        throw new UnsupportedOperationException("stand-in: SASStringComparator.compare");
    }
}
