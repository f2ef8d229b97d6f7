/*
 * Stand-in for the vendor platform: a connection to the stand-in workspace server; its object is the workspace
 * (IWorkspaceHelper.narrow gives it back as IWorkspace) and close() ends the workspace session.
 */
package com.ralnoro.services.connection;

import com.ralnoro.iom.SAS.Workspace;

public class ConnectionImpl implements ConnectionInterface {
    private final Workspace workspace;

    public ConnectionImpl(Workspace workspace) {
        this.workspace = workspace;
    }

    public void close() {
        workspace.close();
    }

    public org.omg.CORBA.Object getObject() {
        return workspace;
    }
}
