/*
 * Stand-in for the vendor platform (com.ralnoro.metadata.remote.MdException), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.metadata.remote;

public class MdException extends Exception {
    public MdException() {
    }

    public MdException(String message) {
        super(message);
    }
}
