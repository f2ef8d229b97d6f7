/*
 * Part of the stand-ins for the vendor platform (not a vendor class): the librefs of one workspace session, each a
 * folder on this machine. They start from the settings file workspace.properties of the content folder
 * (libref.NAME=folder) and change with the assignments the program makes in its session.
 */
package com.ralnoro.standin;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Librefs {
    private final Map<String, File> folders = new TreeMap<String, File>(String.CASE_INSENSITIVE_ORDER);

    public Librefs() {
        Properties settings = ServerContent.load("workspace.properties");
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("libref.")) {
                folders.put(key.substring("libref.".length()), ServerContent.resolve(settings.getProperty(key).trim()));
            }
        }
    }

    public synchronized void assign(String libref, String path) {
        folders.put(libref, ServerContent.resolve(path));
    }

    public synchronized void deassign(String libref) {
        folders.remove(libref);
    }

    /** The folder of the libref, or null when it is not assigned. */
    public synchronized File folderOf(String libref) {
        return folders.get(libref);
    }

    public synchronized Map<String, File> all() {
        return new TreeMap<String, File>(folders);
    }

    /** What a workspace-side object that knows its session's librefs offers to the SQL stand-in. */
    public interface Holder {
        Librefs getLibrefs();
    }
}
