/*
 * Stand-in for the vendor platform (com.ralnoro.storage.valueprovider.ValueProviderException), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.storage.valueprovider;

public class ValueProviderException extends Exception {
    public ValueProviderException() {
    }

    public ValueProviderException(String message) {
        super(message);
    }
}
