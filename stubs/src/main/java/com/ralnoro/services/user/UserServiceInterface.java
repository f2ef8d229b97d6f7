/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.UserServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

public interface UserServiceInterface {

    UserContextInterface newUser(String value, String value1, String value2);

    void setGroupLoginEnabled(boolean b);
}
