/*
 * Stand-in for the vendor platform (com.ralnoro.services.information.FilterInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.information;

public interface FilterInterface {

    void setFilterComponent(FilterComponent filterComponent);

    void setType(String value);
}
