/*
 * Stand-in for the vendor platform: the session service. A new session context is bound to its user context;
 * a session context is found again by its entity key.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

public class SessionService implements SessionServiceInterface {

    public SessionContextInterface newSessionContext(UserContextInterface user) {
        SessionContextInterface context = new SessionContext(user);
        user.setSessionContext(context);
        return context;
    }

    public SessionContextInterface getSessionContext(UserContextInterface user, String entityKey) {
        SessionContextInterface context = user.getSessionContext();
        return context != null && context.getEntityKey().equals(entityKey) ? context : null;
    }
}
