/*
 * Stand-in for the vendor platform (com.ralnoro.storage.valueprovider.StaticValueProvider), written from the callers in
 * this program: a fixed list of values (ValueItems) a prompt offers.
 */
package com.ralnoro.storage.valueprovider;

import java.util.List;
import java.util.Locale;

public class StaticValueProvider {
    private final Object values;
    private final Locale locale;

    public StaticValueProvider(Object values, Locale locale) {
        this.values = values;
        this.locale = locale;
    }

    public List getValues() {
        return (List) values;
    }
}
