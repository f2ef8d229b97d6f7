/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.platform.PlatformConnectionFactoryInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public interface PlatformConnectionFactoryInterface {

    ConnectionInterface getConnection(UserContextInterface userContextInterface);
}
