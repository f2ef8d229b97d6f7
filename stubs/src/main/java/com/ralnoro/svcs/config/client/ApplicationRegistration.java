/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.config.client.ApplicationRegistration), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.config.client;

public class ApplicationRegistration {

    public void getContext() {
        throw new UnsupportedOperationException("stand-in: ApplicationRegistration.getContext");
    }

    public String getUrl() {
        throw new UnsupportedOperationException("stand-in: ApplicationRegistration.getUrl");
    }
}
