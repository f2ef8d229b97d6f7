/*
 * Stand-in for the vendor platform: deploys the local Foundation Services named in a metadata source to a
 * discovery service. The stand-in knows the user, session and information services.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.discovery.DiscoveryServiceInterface;
import com.ralnoro.services.information.InformationService;
import com.ralnoro.services.session.SessionService;
import com.ralnoro.services.user.UserService;

public class ServiceLoader {

    public static void deployServices(MetadataSourceInterface source, DiscoveryServiceInterface discoveryService) throws InitializationException, ServiceException {
        for (String name : ((MetadataSource) source).getServiceNames()) {
            Object service;
            if ("UserService".equals(name)) {
                service = new UserService();
            } else if ("SessionService".equals(name)) {
                service = new SessionService();
            } else if ("InformationService".equals(name)) {
                service = new InformationService();
            } else {
                throw new InitializationException("unknown service " + name);
            }
            ((DiscoveryService) discoveryService).deploy(name, service);
        }
    }
}
