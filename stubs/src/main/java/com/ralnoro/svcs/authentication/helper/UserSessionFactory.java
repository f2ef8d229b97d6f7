/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.authentication.helper.UserSessionFactory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.authentication.helper;

import com.ralnoro.services.user.UserContextInterface;

public class UserSessionFactory {

    public UserContextInterface getLocalUser() {
        throw new UnsupportedOperationException("stand-in: UserSessionFactory.getLocalUser");
    }
}
