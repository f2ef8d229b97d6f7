/*
 * Stand-in for the vendor platform (com.ralnoro.iom.SASIOMDefs.GenericError), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.iom.SASIOMDefs;

public class GenericError extends Exception {
    public GenericError() {
    }

    public GenericError(String message) {
        super(message);
    }
}
