/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.streaming.client;

public class UnsupportedOperationExceptionHolder extends Exception {
    public UnsupportedOperationExceptionHolder() {
    }

    public UnsupportedOperationExceptionHolder(String message) {
        super(message);
    }
}
