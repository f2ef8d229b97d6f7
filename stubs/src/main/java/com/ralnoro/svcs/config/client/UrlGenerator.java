/*
 * Stand-in for the vendor platform: builds the URL of a page of an application. The application is this one (its
 * key is its context path, see FrameworkHelper.getApplicationKey) or one registered in the metadata settings
 * (application.NAME.url).
 */
package com.ralnoro.svcs.config.client;

public class UrlGenerator implements UrlGeneratorInterface {

    public String generateUrl(Object application, String page, String parameters) {
        ApplicationRegistration registration = new ConfigurationService().getRegistration(String.valueOf(application));
        String base = registration != null ? registration.getUrl() : String.valueOf(application);
        String url = base + "/" + page;
        if (parameters != null && parameters.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + parameters;
        }
        return url;
    }
}
