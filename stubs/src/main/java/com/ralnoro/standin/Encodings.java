/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the names SAS gives to the Java charsets of
 * this machine, both ways. A charset SAS calls by its Java name has no entry.
 */
package com.ralnoro.standin;

import java.nio.charset.Charset;

public final class Encodings {
    // pairs: Java charset name, SAS encoding name
    private static final String[][] NAMES = {
        {"UTF-8", "UTF-8"},
        {"ISO-8859-1", "LATIN1"},
        {"ISO-8859-15", "LATIN9"},
        {"windows-1252", "WLATIN1"},
        {"US-ASCII", "US-ASCII"},
    };

    private Encodings() {
    }

    public static String sasName(String javaName) {
        for (String[] pair : NAMES) {
            if (pair[0].equalsIgnoreCase(javaName)) {
                return pair[1];
            }
        }
        return javaName;
    }

    /** The Java charset of a SAS encoding name; an unknown name is refused. */
    public static String javaName(String sasName) {
        for (String[] pair : NAMES) {
            if (pair[1].equalsIgnoreCase(sasName)) {
                return pair[0];
            }
        }
        return Charset.forName(sasName).name();
    }
}
