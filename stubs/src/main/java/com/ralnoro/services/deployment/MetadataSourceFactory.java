/*
 * Stand-in for the vendor platform: makes the description of the local Foundation Services from its properties.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;

import java.util.Properties;

public class MetadataSourceFactory {

    public static MetadataSourceInterface newMetadataSource(Properties properties) throws InitializationException, ServiceException {
        return new MetadataSource(properties);
    }
}
