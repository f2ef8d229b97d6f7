/*
 * Stand-in for the vendor platform (com.ralnoro.nls.collator.SASCollatorFactory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.nls.collator;

import java.util.Locale;

public class SASCollatorFactory {

    public static SASStringComparator createCollator(Locale locale) {
        throw new UnsupportedOperationException("stand-in: SASCollatorFactory.createCollator");
    }
}
