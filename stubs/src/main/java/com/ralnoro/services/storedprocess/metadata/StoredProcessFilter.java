/*
 * Stand-in for the vendor platform (com.ralnoro.services.storedprocess.metadata.StoredProcessFilter), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.information.FilterComponent;
import com.ralnoro.services.information.FilterInterface;

public class StoredProcessFilter implements FilterInterface {

    private FilterComponent filterComponent;
    private String type;

    public StoredProcessFilter() {
    }

    public void setFilterComponent(FilterComponent filterComponent) {
        this.filterComponent = filterComponent;
    }

    public void setType(String type) {
        this.type = type;
    }
}
