/*
 * Stand-in for the vendor platform: the discovery service, where the local Foundation Services are deployed and
 * found by name.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DiscoveryService implements DiscoveryServiceInterface {
    private static final DiscoveryService DEFAULT = new DiscoveryService();

    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    public static DiscoveryServiceInterface defaultInstance() throws ServiceException, RemoteException {
        return DEFAULT;
    }

    public void deploy(String name, Object service) {
        services.put(name, service);
    }

    /** The deployed service of that name, or null. */
    public Object find(String name) {
        return services.get(name);
    }

    public void destroy() {
        services.clear();
    }
}
