/*
 * Stand-in for the vendor platform: a metadata repository of the settings ("repositories"). A search returns the
 * objects of the filter's type whose attributes meet its condition: software components (component.ID.*) and TCP/IP
 * connections (connection.ID.name, connection.ID.host).
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.SoftwareComponent;
import com.ralnoro.services.information.metadata.TCPIPConnectionInterface;
import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository implements RepositoryInterface {
    private final String name;

    public Repository(String name) {
        this.name = name;
    }

    public String getISName() {
        return name;
    }

    public List search(Object filterObject) {
        Filter filter = (Filter) filterObject;
        List<Object> result = new ArrayList<Object>();
        if ("SoftwareComponent".equalsIgnoreCase(filter.getType())) {
            for (String id : Metadata.ids("component.")) {
                if (matches(filter, Metadata.get("component." + id + ".name"))) {
                    result.add(new SoftwareComponent(id));
                }
            }
        } else if ("TCPIPConnection".equalsIgnoreCase(filter.getType())) {
            for (String id : Metadata.ids("connection.")) {
                if (matches(filter, Metadata.get("connection." + id + ".name"))) {
                    final String host = Metadata.get("connection." + id + ".host");
                    result.add(new TCPIPConnectionInterface() {
                        public String getHost() {
                            return host;
                        }
                    });
                }
            }
        }
        return result;
    }

    private static boolean matches(Filter filter, String objectName) {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("Name", objectName);
        return filter.getFilterComponent() == null || filter.getFilterComponent().matches(attributes);
    }
}
