/*
 * Stand-in for the vendor platform (com.ralnoro.services.connection.omr.OMRConnectionFactoryConfiguration), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.connection.omr;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.services.connection.ConnectionFactoryConfiguration;

public class OMRConnectionFactoryConfiguration extends ConnectionFactoryConfiguration {

    public OMRConnectionFactoryConfiguration(IOMI iOMI, String value, String value2) {
    }
}
