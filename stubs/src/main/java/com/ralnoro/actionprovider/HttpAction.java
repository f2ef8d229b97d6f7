/*
 * Stand-in for the vendor platform (com.ralnoro.actionprovider.HttpAction): an action a web bean renders as a link.
 * Its URL is the URL base with the attributes as parameters; its values (e.g. "Target", the window) shape the link.
 */
package com.ralnoro.actionprovider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpAction {
    private String uRLBase;
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void putValue(String value, String value1) {
        values.put(value, value1);
    }

    public void setAttribute(String value, String value1) {
        attributes.put(value, value1);
    }

    public void setURLBase(String value) {
        this.uRLBase = value;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    /** The URL of the action for one use: its attributes and then the given parameters (name, value, ...). */
    public String getURL(String... parameters) {
        StringBuilder url = new StringBuilder(uRLBase == null ? "" : uRLBase);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            append(url, attribute.getKey(), attribute.getValue());
        }
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            append(url, parameters[i], parameters[i + 1]);
        }
        return url.toString();
    }

    private static void append(StringBuilder url, String name, String value) {
        try {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
