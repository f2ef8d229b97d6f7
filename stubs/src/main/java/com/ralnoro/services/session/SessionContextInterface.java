/*
 * Stand-in for the vendor platform (com.ralnoro.services.session.SessionContextInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

public interface SessionContextInterface {

    void destroy();

    String getEntityKey();

    UserContextInterface getUserContext();

    Object lock(String value);

    void unlock(Object value);
}
