/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.Filter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

public class Filter implements FilterInterface {
    private FilterComponent filterComponent;
    private String name;
    private int oMRFlags;
    private String type;

    public Filter() {
    }

    public String getType() {
        return type;
    }

    public FilterComponent getFilterComponent() {
        return filterComponent;
    }

    public int getOMRFlags() {
        return oMRFlags;
    }

    public void setFilterComponent(FilterComponent filterComponent) {
        this.filterComponent = filterComponent;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setOMRFlags(int i) {
        this.oMRFlags = i;
    }

    public void setType(String value) {
        this.type = value;
    }
}
