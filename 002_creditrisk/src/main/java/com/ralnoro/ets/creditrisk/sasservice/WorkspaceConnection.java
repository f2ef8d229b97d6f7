package com.ralnoro.ets.creditrisk.sasservice;

import com.ralnoro.ets.creditrisk.exception.CRMBException;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;

import java.sql.Connection;

/**
 * Gives access to a workspace service handle and JDBC connections on it. Release goes through
 * closeGlobal() or closePrivate().
 */
public interface WorkspaceConnection {

    public WorkspaceServiceInterface getWorksapceService();

    /**
     * Nothing to close as part of the contract.
     */
    public void close();

    /**
     * Return Jdbc Connection. Caller should close
     */
    public Connection getJDBCConnection() throws CRMBException;

    public void closeGlobal();

    public void closePrivate();
}
