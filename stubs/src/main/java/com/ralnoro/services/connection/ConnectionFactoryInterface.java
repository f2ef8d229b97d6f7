/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.ConnectionFactoryInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection;

public interface ConnectionFactoryInterface {

    ConnectionInterface getConnection(String value, String value1);
}
