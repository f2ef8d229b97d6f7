/*
 * Stand-in for the vendor platform: one condition of a metadata search (attribute, operator, value), with the
 * conditions added to it; aggregation 1 joins them with OR, otherwise with AND. The program only asks for
 * operator 0, "equals" (case blind).
 */
package com.ralnoro.services.information;

import java.util.ArrayList;
import java.util.List;

public class FilterComponent {
    private final String attribute;
    private final String value;
    private final List<FilterComponent> components = new ArrayList<FilterComponent>();
    private int aggregation;

    public FilterComponent(String attribute, int operator, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public void addComponent(FilterComponent component) {
        components.add(component);
    }

    public void setAggregation(int aggregation) {
        this.aggregation = aggregation;
    }

    /** Whether an object with these attribute values (by attribute name) meets the condition. */
    public boolean matches(java.util.Map<String, String> attributes) {
        String actual = attributes.get(attribute);
        boolean result = value == null || value.equalsIgnoreCase(actual);
        for (FilterComponent component : components) {
            result = aggregation == 1 ? result || component.matches(attributes) : result && component.matches(attributes);
        }
        return result;
    }
}
