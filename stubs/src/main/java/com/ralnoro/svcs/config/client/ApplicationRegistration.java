/*
 * Stand-in for the vendor platform: the registration of an application (its context and URL) in the metadata
 * settings.
 */
package com.ralnoro.svcs.config.client;

public class ApplicationRegistration {
    private final String url;

    public ApplicationRegistration(String url) {
        this.url = url;
    }

    /** The context path of the application: the path of its URL. */
    public String getContext() {
        return url.replaceFirst("^[a-z]+://[^/]*", "");
    }

    public String getUrl() {
        return url;
    }
}
