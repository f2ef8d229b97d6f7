/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.platform.PlatformConnectionFactoryManager), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;

public class PlatformConnectionFactoryManager {

    public PlatformConnectionFactoryManager() {
    }

    public PlatformConnectionFactoryInterface getPlatformFactory(ConnectionFactoryConfiguration connectionFactoryConfiguration) {
        throw new UnsupportedOperationException("stand-in: PlatformConnectionFactoryManager.getPlatformFactory");
    }
}
