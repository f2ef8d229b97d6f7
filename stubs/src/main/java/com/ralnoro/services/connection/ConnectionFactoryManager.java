/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.ConnectionFactoryManager), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection;

public class ConnectionFactoryManager {

    public static ConnectionFactoryInterface getConnectionFactory(ConnectionFactoryConfiguration connectionFactoryConfiguration) {
        throw new UnsupportedOperationException("stand-in: ConnectionFactoryManager.getConnectionFactory");
    }
}
