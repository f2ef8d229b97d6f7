/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.config.client.UrlGeneratorInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.config.client;

public interface UrlGeneratorInterface {

    String generateUrl(Object value, String value1, String value2);
}
