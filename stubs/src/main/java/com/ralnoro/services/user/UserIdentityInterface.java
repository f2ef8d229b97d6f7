/*
 * Stand-in for the vendor platform (com.ralnoro.services.user.UserIdentityInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.user;

public interface UserIdentityInterface {

    Object getCredential();

    Object getPrincipal();
}
