/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the metadata server's content, one plain
 * settings file metadata.properties of the content folder (see that file for its keys): users and their groups,
 * the system (trust) user, capabilities, repositories, software components and their properties, registered
 * applications and themes.
 */
package com.ralnoro.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

public final class Metadata {

    private Metadata() {
    }

    public static Properties settings() {
        return ServerContent.load("metadata.properties");
    }

    public static String get(String key) {
        String value = settings().getProperty(key);
        return value == null ? null : value.trim();
    }

    /** A comma separated setting as a list, empty when it is not set. */
    public static List<String> list(String key) {
        List<String> values = new ArrayList<String>();
        String value = get(key);
        if (value != null) {
            for (String item : value.split(",")) {
                if (item.trim().length() > 0) {
                    values.add(item.trim());
                }
            }
        }
        return values;
    }

    /** The password of the user, or null when there is no such user. */
    public static String passwordOf(String userId) {
        return userId == null ? null : get("user." + userId + ".password");
    }

    /** The identity groups the user is a member of. */
    public static List<String> groupsOf(String userId) {
        return list("user." + userId + ".groups");
    }

    /** The roles of the user. */
    public static List<String> rolesOf(String userId) {
        return list("user." + userId + ".roles");
    }

    /** The second-level keys under a prefix, e.g. the ids of "component.ID.name". */
    public static List<String> ids(String prefix) {
        TreeSet<String> ids = new TreeSet<String>();
        for (String key : settings().stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String rest = key.substring(prefix.length());
                int dot = rest.indexOf('.');
                ids.add(dot < 0 ? rest : rest.substring(0, dot));
            }
        }
        return new ArrayList<String>(ids);
    }

    /** The id of the software component of that name, or null. */
    public static String componentId(String name) {
        for (String id : ids("component.")) {
            if (name != null && name.equalsIgnoreCase(get("component." + id + ".name"))) {
                return id;
            }
        }
        return null;
    }

    /** The properties of a software component (component.ID.property.KEY=VALUE). */
    public static Map<String, String> componentProperties(String id) {
        return properties("component." + id + ".property.");
    }

    /** The settings under a prefix, by the rest of their keys, in the order of the keys. */
    public static Map<String, String> properties(String prefix) {
        Map<String, String> properties = new LinkedHashMap<String, String>();
        Properties settings = settings();
        for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
            if (key.startsWith(prefix)) {
                properties.put(key.substring(prefix.length()), settings.getProperty(key).trim());
            }
        }
        return properties;
    }
}
