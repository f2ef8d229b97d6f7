/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.metadata.PathUrl), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import java.rmi.RemoteException;

public class PathUrl {

    public PathUrl(String value) {
    }

    public Object getName() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: PathUrl.getName");
    }

    public String getPath() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: PathUrl.getPath");
    }

    public String getRepository() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: PathUrl.getRepository");
    }

    public String getRootTree() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: PathUrl.getRootTree");
    }

    public Object getType() throws ServiceException, RemoteException {
        throw new UnsupportedOperationException("stand-in: PathUrl.getType");
    }
}
