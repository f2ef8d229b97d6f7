/*
 * Stand-in for the vendor platform (com.ralnoro.swing.models.remotefileselector2.informationservices.InformationServicesNavigationModel):
 * navigation through the folders of a metadata repository. The items of the folders are those of the metadata
 * settings (folderitem.N=PATH|TYPE); a folder is every folder of an item's path. The location is the folder shown;
 * the filter values are the item types shown (all when there are none).
 */
package com.ralnoro.swing.models.remotefileselector2.informationservices;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.standin.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class InformationServicesNavigationModel {
    private final RepositoryInterface repository;
    private String location = "/";
    private List filterValues;

    public InformationServicesNavigationModel(RepositoryInterface repository) {
        this.repository = repository;
    }

    public void setLocation(String location) {
        String path = location.trim();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        this.location = path.startsWith("/") ? path : "/" + path;
    }

    public String getLocation() {
        return location;
    }

    /** The folder above the location, null at the root. */
    public String getParentLocation() {
        if ("/".equals(location)) {
            return null;
        }
        int slash = location.lastIndexOf('/');
        return slash == 0 ? "/" : location.substring(0, slash);
    }

    public void setFilterValues(List list) {
        this.filterValues = list;
    }

    /** The names of the folders in the location. */
    public List<String> getFolders() {
        TreeSet<String> folders = new TreeSet<String>();
        for (String[] item : items()) {
            String rest = below(item[0]);
            if (rest != null && rest.indexOf('/') > 0) {
                folders.add(rest.substring(0, rest.indexOf('/')));
            }
        }
        return new ArrayList<String>(folders);
    }

    /** The items in the location that the filter lets through: name and type. */
    public List<String[]> getItems() {
        List<String[]> shown = new ArrayList<String[]>();
        for (String[] item : items()) {
            String rest = below(item[0]);
            if (rest != null && rest.indexOf('/') < 0
                    && (filterValues == null || filterValues.isEmpty() || filterValues.contains(item[1]))) {
                shown.add(new String[] {rest, item[1]});
            }
        }
        return shown;
    }

    /** The part of a path below the location, null when it is not below it. */
    private String below(String path) {
        String prefix = "/".equals(location) ? "/" : location + "/";
        return path.startsWith(prefix) && path.length() > prefix.length() ? path.substring(prefix.length()) : null;
    }

    /** The items of the repository: path and type. */
    private List<String[]> items() {
        List<String[]> items = new ArrayList<String[]>();
        if (repository != null) {
            for (String id : Metadata.ids("folderitem.")) {
                String value = Metadata.get("folderitem." + id);
                int bar = value.lastIndexOf('|');
                items.add(bar < 0 ? new String[] {value, ""} : new String[] {value.substring(0, bar).trim(), value.substring(bar + 1).trim()});
            }
        }
        return items;
    }
}
