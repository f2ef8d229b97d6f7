/*
 * Stand-in for the vendor platform (com.ralnoro.services.InitializationException), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services;

public class InitializationException extends Exception {
    public InitializationException() {
    }

    public InitializationException(String message) {
        super(message);
    }
}
