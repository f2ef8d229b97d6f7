package com.ralnoro.ets.creditrisk;

import java.util.Properties;

/**
 * Holds the JPS properties that the {@link Config} class loads before the metadata properties. State maintained in this class is static and
 * therefore global within the JVM.
 * 
 */
public class ConfigHelper {

	/**
	 * The JPS properties read by {@link Config}.
	 */
	private static Properties jpsProperties = null;

    /**
     * @return the jpsProperties
     */
    public static Properties getJPSProperties() {
    
        // Null until setJPSProperties is called, in which case Config loads only metadata
        // properties.
        return jpsProperties;
    }

    /**
     * @param jpsProperties the jpsProperties to set
     */
    public static void setJPSProperties(
            Properties jpsProperties) {
        // Config reads this only while its cache is empty, so later changes apply after the next
        // reload.
        ConfigHelper.jpsProperties = jpsProperties;
    }

}
