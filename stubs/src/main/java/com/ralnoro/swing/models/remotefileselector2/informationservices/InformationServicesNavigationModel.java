/*
 * Stand-in for the vendor platform (com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.swing.models.remotefileselector2.informationservices;

import java.util.List;

public class InformationServicesNavigationModel {
    private List filterValues;

    public void setLocation(String location) {
        throw new UnsupportedOperationException("stand-in: InformationServicesNavigationModel.setLocation");
    }

    public void setFilterValues(List list) {
        this.filterValues = list;
    }
}
