/*
 * Stand-in for the vendor platform (com.ralnoro.storage.valueprovider.StaticValueProvider), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.valueprovider;

import java.util.Locale;

public class StaticValueProvider {

    public StaticValueProvider(Object value, Locale locale) {
    }
}
