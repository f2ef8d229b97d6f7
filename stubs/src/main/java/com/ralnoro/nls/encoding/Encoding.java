/*
 * Stand-in for the vendor platform (com.ralnoro.nls.encoding.Encoding), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.nls.encoding;

public class Encoding {

    public static String getJavaEncoding(String value) {
        throw new UnsupportedOperationException("stand-in: Encoding.getJavaEncoding");
    }
}
