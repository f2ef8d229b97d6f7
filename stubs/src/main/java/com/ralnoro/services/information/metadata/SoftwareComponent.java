/*
 * Stand-in for the vendor platform: a software component of the metadata settings (component.ID.*): its name,
 * product identifier and one property set with its properties.
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SoftwareComponent implements SoftwareComponentInterface, PropertySetInterface {
    private final String id;

    public SoftwareComponent(String id) {
        this.id = id;
    }

    public String getName() {
        return Metadata.get("component." + id + ".name");
    }

    public String getProductIdentifier() {
        return Metadata.get("component." + id + ".productIdentifier");
    }

    public List getPropertySets() {
        List<PropertySetInterface> sets = new ArrayList<PropertySetInterface>();
        sets.add(this);
        return sets;
    }

    public List getSetProperties() {
        List<PropertyInterface> properties = new ArrayList<PropertyInterface>();
        for (final Map.Entry<String, String> entry : Metadata.componentProperties(id).entrySet()) {
            properties.add(new PropertyInterface() {
                public String getName() {
                    return entry.getKey();
                }

                public String getValue() {
                    return entry.getValue();
                }
            });
        }
        return properties;
    }
}
