/*
 * Stand-in for the vendor platform (com.ralnoro.services.security.ApplicationAuthorization), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.security;

public class ApplicationAuthorization {

    public String getActionIdentifier() {
        throw new UnsupportedOperationException("stand-in: ApplicationAuthorization.getActionIdentifier");
    }

    public boolean isGranted() {
        throw new UnsupportedOperationException("stand-in: ApplicationAuthorization.isGranted");
    }
}
