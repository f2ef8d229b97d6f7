/*
 * Stand-in for the vendor platform: a platform factory of connections to the stand-in workspace server for a user
 * context; each connection is a new workspace session on this machine.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.iom.SAS.Workspace;
import com.ralnoro.services.connection.ConnectionImpl;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

public class PlatformConnectionFactory implements PlatformConnectionFactoryInterface {

    public ConnectionInterface getConnection(UserContextInterface userContextInterface) {
        return new ConnectionImpl(new Workspace());
    }
}
