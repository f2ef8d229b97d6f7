/*
 * Stand-in for the vendor platform: the data service of a stand-in workspace; each libref is a folder on this machine.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.Librefs;
import com.ralnoro.standin.WorkspaceSession;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.UseLibref;
import java.io.FileNotFoundException;

public class DataService implements DataServiceInterface {
    private final WorkspaceSession session;

    public DataService(WorkspaceSession session) {
        this.session = session;
    }

    public void assignLibref(AssignLibrefType assignLibrefType) {
        try {
            session.assignLibref(assignLibrefType.getLibrefName(), assignLibrefType.getPath());
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public DataConnectionServiceInterface createDataConnection(CreateDataConnection createDataConnection)
            throws GeneralServiceExceptionHolder {
        return new DataConnectionService(session.getLibrefs());
    }

    public void deassignLibref(DeassignLibrefType deassignLibrefType) {
        session.getLibrefs().deassign(deassignLibrefType.getLibrefName());
    }

    public LibrefServiceInterface useLibref(UseLibref useLibref) {
        return new LibrefService(session.folderOf(useLibref.getLibrefName()));
    }
}
