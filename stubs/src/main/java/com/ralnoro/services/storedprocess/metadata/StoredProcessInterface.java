/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.metadata.StoredProcessInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.PathUrl;
import java.rmi.RemoteException;

public interface StoredProcessInterface {

    String getName() throws ServiceException, RemoteException;

    PathUrl getPathUrl() throws ServiceException, RemoteException;

    Object newServiceObject(StoredProcessOptions storedProcessOptions);
}
