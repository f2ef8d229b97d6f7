/*
 * Stand-in for the vendor platform (com.ralnoro.nls.collator.SASCollatorFactory), written from the callers in this
 * program: the comparator of text in the order of a locale.
 */
package com.ralnoro.nls.collator;

import java.text.Collator;
import java.util.Locale;

public class SASCollatorFactory {

    public static SASStringComparator createCollator(Locale locale) {
        return new SASStringComparator(Collator.getInstance(locale == null ? Locale.getDefault() : locale));
    }
}
