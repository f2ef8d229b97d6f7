/*
 * Stand-in for the vendor platform (com.ralnoro.nls.encoding.Encoding), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.nls.encoding;

import com.ralnoro.standin.Encodings;

public class Encoding {

    /** The Java charset name of a SAS encoding name. */
    public static String getJavaEncoding(String value) {
        return Encodings.javaName(value);
    }
}
