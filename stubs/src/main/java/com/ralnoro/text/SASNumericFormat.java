/*
 * Stand-in for the vendor platform (com.ralnoro.text.SASNumericFormat), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.text;

public abstract class SASNumericFormat extends SASFormat {

    public int getDecimalWidth() {
        throw new UnsupportedOperationException("stand-in: SASNumericFormat.getDecimalWidth");
    }
}
