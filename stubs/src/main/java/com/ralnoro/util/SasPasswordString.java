/*
 * Stand-in for the vendor platform (com.ralnoro.util.SasPasswordString), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.util;

public class SasPasswordString {

    public static String encode(String value, String value1) throws SasPasswordEncodingException {
        throw new UnsupportedOperationException("stand-in: SasPasswordString.encode");
    }

    public static boolean isEncoded(String value) {
        throw new UnsupportedOperationException("stand-in: SasPasswordString.isEncoded");
    }
}
