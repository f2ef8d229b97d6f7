/*
 * Stand-in for the vendor platform (com.ralnoro.services.deployment.MetadataSourceFactory), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.deployment;

import com.ralnoro.services.InitializationException;
import com.ralnoro.services.ServiceException;
import java.util.Properties;

public class MetadataSourceFactory {

    public static MetadataSourceInterface newMetadataSource(Properties properties) throws InitializationException, ServiceException {
        throw new UnsupportedOperationException("stand-in: MetadataSourceFactory.newMetadataSource");
    }
}
