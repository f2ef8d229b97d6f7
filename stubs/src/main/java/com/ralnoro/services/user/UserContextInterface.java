/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.UserContextInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.session.SessionContextInterface;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface UserContextInterface {

    void destroy();

    void enableLocalAdminMode(String value);

    List getGroups();

    UserIdentityInterface getIdentityByDomain(String value);

    Locale getLocale();

    String getName();

    IdentityInterface getPerson();

    Set getPrivateCredentials();

    ProfileInterface getProfile() throws ServiceException;

    List getRepositories();

    RepositoryInterface getRepository(String value);

    String getResolvedUserId();

    List getRoles();

    SessionContextInterface getSessionContext();

    boolean isDestroyed() throws RemoteException;

    void setSessionContext(SessionContextInterface sessionContextInterface);
}
