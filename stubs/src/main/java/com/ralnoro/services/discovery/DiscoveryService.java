/*
 * Stand-in for the vendor platform (com.ralnoro.services.discovery.DiscoveryService), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class DiscoveryService {

    public static DiscoveryServiceInterface defaultInstance() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: DiscoveryService.defaultInstance");
    }
}
