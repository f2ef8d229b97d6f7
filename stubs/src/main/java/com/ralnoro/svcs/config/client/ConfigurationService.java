/*
 * Stand-in for the vendor platform: the configuration service. The settings of a software component are its
 * properties in the metadata settings; registrations are the application.NAME.url settings. The settings file is
 * read at each call, so reload has nothing to do.
 */
package com.ralnoro.svcs.config.client;

import com.ralnoro.standin.Metadata;

import java.util.Properties;

public class ConfigurationService implements ConfigurationServiceInterface {

    public Properties getSettings(String softwareComponentName) {
        Properties settings = new Properties();
        String id = Metadata.componentId(softwareComponentName);
        if (id != null) {
            settings.putAll(Metadata.componentProperties(id));
        }
        return settings;
    }

    public ApplicationRegistration getRegistration(String application) {
        String url = Metadata.get("application." + application + ".url");
        return url == null ? null : new ApplicationRegistration(url);
    }

    public void reload() {
    }
}
