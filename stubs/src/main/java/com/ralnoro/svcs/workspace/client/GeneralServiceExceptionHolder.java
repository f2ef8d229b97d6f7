/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

public class GeneralServiceExceptionHolder extends Exception {
    public GeneralServiceExceptionHolder() {
    }

    public GeneralServiceExceptionHolder(String message) {
        super(message);
    }
}
