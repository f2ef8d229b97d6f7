/*
 * Stand-in for the vendor platform (com.ralnoro.entities.AttributeDescriptorInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.entities;

import java.util.Locale;
import java.util.Map;

public interface AttributeDescriptorInterface {

    String getConfigurationXML();

    Object getDescription(Locale locale);

    Object getName();

    Map getSupplementalProperties();
}
