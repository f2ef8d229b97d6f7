/*
 * Stand-in for the vendor platform (com.ralnoro.util.SasPasswordString), written from the callers in this program: a
 * password in an encoded form, {METHOD} followed by the Base64 text of the password.
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class SasPasswordString {

    public static String encode(String method, String password) throws SasPasswordEncodingException {
        return "{" + method + "}" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isEncoded(String value) {
        return value.matches("\\{sas\\d+\\}.*");
    }
}
