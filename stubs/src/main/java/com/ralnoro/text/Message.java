/*
 * Stand-in for the vendor platform (com.ralnoro.text.Message), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.text;

public class Message {

    /**
     * This stub always throws, where the platform method returns a String.
     */
    public static String format(String value, String value1) {
        throw new UnsupportedOperationException("stand-in: Message.format");
    }
}
