/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.OMIRepositoryInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

public interface OMIRepositoryInterface {

    String getDefaultRepositoryId();

    String getHost();

    int getPort();
}
