/*
 * Stand-in for the vendor platform: the description of the local Foundation Services to deploy: the names of the
 * property "services" (a comma list).
 */
package com.ralnoro.services.deployment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class MetadataSource implements MetadataSourceInterface {
    private final List<String> serviceNames = new ArrayList<String>();

    public MetadataSource(Properties properties) {
        for (String name : properties.getProperty("services", "").split(",")) {
            if (name.trim().length() > 0) {
                serviceNames.add(name.trim());
            }
        }
    }

    public List<String> getServiceNames() {
        return serviceNames;
    }
}
