/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.IllegalArgumentExceptionHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

public class IllegalArgumentExceptionHolder extends Exception {
    public IllegalArgumentExceptionHolder() {
    }

    public IllegalArgumentExceptionHolder(String message) {
        super(message);
    }
}
