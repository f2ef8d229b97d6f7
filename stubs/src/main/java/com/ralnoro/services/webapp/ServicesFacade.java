/*
 * Stand-in for the vendor platform (com.ralnoro.services.webapp.ServicesFacade), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.webapp;

import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserServiceInterface;

public class ServicesFacade {

    public static InformationServiceInterface getInformationService() {
        throw new UnsupportedOperationException("stand-in: ServicesFacade.getInformationService");
    }

    public static SessionServiceInterface getRemoteSessionService() {
        throw new UnsupportedOperationException("stand-in: ServicesFacade.getRemoteSessionService");
    }

    public static SessionServiceInterface getSessionService() {
        throw new UnsupportedOperationException("stand-in: ServicesFacade.getSessionService");
    }

    public static UserServiceInterface getUserService() {
        throw new UnsupportedOperationException("stand-in: ServicesFacade.getUserService");
    }
}
