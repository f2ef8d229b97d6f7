/*
 * Stand-in for the vendor platform: the local Foundation Services as deployed to the default discovery service
 * (FoundationServicesContextListener deploys them at start).
 */
package com.ralnoro.services.webapp;

import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;

public class ServicesFacade {

    private static Object find(String name) {
        Object service;
        try {
            service = ((DiscoveryService) DiscoveryService.defaultInstance()).find(name);
        } catch (Exception e) {
            throw new IllegalStateException(name + " is not deployed", e);
        }
        if (service == null) {
            throw new IllegalStateException(name + " is not deployed");
        }
        return service;
    }

    public static InformationServiceInterface getInformationService() {
        return (InformationServiceInterface) find("InformationService");
    }

    public static SessionServiceInterface getRemoteSessionService() {
        return getSessionService();
    }

    public static SessionServiceInterface getSessionService() {
        return (SessionServiceInterface) find("SessionService");
    }

    public static UserServiceInterface getUserService() {
        return (UserServiceInterface) find("UserService");
    }
}
