/*
 * Supplies WorkspaceConnection instances. An overload takes a flag that selects a global
 * connection, and both methods may fail with CRMBException.
 */
package com.ralnoro.ets.creditrisk.sasservice;

import com.ralnoro.ets.creditrisk.exception.CRMBException;

public interface WorkspaceConnectionFactory {

    public WorkspaceConnection getWorkspaceConnection() throws CRMBException;

    public WorkspaceConnection getWorkspaceConnection(boolean globalConnection) throws CRMBException;

}
