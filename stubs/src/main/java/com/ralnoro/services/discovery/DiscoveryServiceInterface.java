/*
 * Stand-in for the vendor platform (com.ralnoro.services.discovery.DiscoveryServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.discovery;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public interface DiscoveryServiceInterface {

    void destroy() throws ServiceException, RemoteException;
}
