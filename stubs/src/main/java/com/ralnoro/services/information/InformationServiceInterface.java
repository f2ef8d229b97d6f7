/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.InformationServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;
import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface {

    Object connect(UserContextInterface userContextInterface, ServerDef serverDef);

    List search(UserContextInterface userContextInterface, Object value) throws ServiceException, RemoteException;
}
