/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.config.client.ConfigurationServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public interface ConfigurationServiceInterface {

    ApplicationRegistration getRegistration(String value);

    Properties getSettings(String value);

    void reload();
}
