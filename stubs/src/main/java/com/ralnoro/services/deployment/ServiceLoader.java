/*
 * Stand-in for the vendor platform (com.ralnoro.services.deployment.ServiceLoader), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;

public class ServiceLoader {

    public static void deployServices(MetadataSourceInterface metadataSourceInterface, DiscoveryServiceInterface discoveryServiceInterface) throws InitializationException, ServiceException {
        throw new UnsupportedOperationException("stand-in: ServiceLoader.deployServices");
    }
}
