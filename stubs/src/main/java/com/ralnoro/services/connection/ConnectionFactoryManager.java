/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.ConnectionFactoryManager), written from the callers in this program:
 * only the members they use. Its factories connect to the stand-in workspace server.
 */
package com.ralnoro.services.connection;

public class ConnectionFactoryManager {

    public static ConnectionFactoryInterface getConnectionFactory(ConnectionFactoryConfiguration connectionFactoryConfiguration) {
        return new ConnectionFactory();
    }
}
