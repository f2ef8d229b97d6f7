/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager), written from the callers in this program:
 * only the members they use. Its factories connect to the stand-in workspace server.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;

public class PlatformConnectionFactoryManager {

    public PlatformConnectionFactoryManager() {
    }

    public PlatformConnectionFactoryInterface getPlatformFactory(ConnectionFactoryConfiguration connectionFactoryConfiguration) {
        return new PlatformConnectionFactory();
    }
}
