/*
 * Stand-in for the vendor platform: a factory of connections to the stand-in workspace server; each connection is
 * a new workspace session on this machine. The stand-in server takes the user as the sign-in has checked it.
 */
package com.ralnoro.services.connection;

import com.ralnoro.iom.SAS.Workspace;

public class ConnectionFactory implements ConnectionFactoryInterface {

    public ConnectionInterface getConnection(String user, String password) {
        return new ConnectionImpl(new Workspace());
    }
}
