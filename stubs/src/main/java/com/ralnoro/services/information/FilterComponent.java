/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.FilterComponent), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

public class FilterComponent {
    private int aggregation;

    public FilterComponent(String value, int i, String value2) {
    }

    public void addComponent(FilterComponent filterComponent) {
        throw new UnsupportedOperationException("stand-in: FilterComponent.addComponent");
    }

    public void setAggregation(int i) {
        this.aggregation = i;
    }
}
