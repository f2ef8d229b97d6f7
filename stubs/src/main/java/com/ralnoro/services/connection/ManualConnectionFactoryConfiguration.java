/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.ManualConnectionFactoryConfiguration), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection;

public class ManualConnectionFactoryConfiguration extends ConnectionFactoryConfiguration {

    public ManualConnectionFactoryConfiguration(Server server) {
    }
}
