/*
 * Stand-in for the vendor platform: the data service of a stand-in IOM workspace; each libref is a folder on this machine.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.standin.Librefs;
import com.ralnoro.standin.WorkspaceSession;
import java.io.FileNotFoundException;

public class DataService implements IDataService, Librefs.Holder {
    private final WorkspaceSession session;

    public DataService(WorkspaceSession session) {
        this.session = session;
    }

    public Librefs getLibrefs() {
        return session.getLibrefs();
    }

    /** Assigns the libref name to the folder physicalName; the engine and options are those of a folder of SAS files. */
    public ILibref AssignLibref(String name, String engine, String physicalName, String options) {
        try {
            return new Libref(session.assignLibref(name, physicalName), session.folderOf(name));
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void DeassignLibref(String name) {
        session.getLibrefs().deassign(name);
    }

    public ILibref UseLibref(String name) {
        return new Libref(name.toUpperCase(), session.folderOf(name));
    }
}
