/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.DataServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.UseLibref;

public interface DataServiceInterface {

    void assignLibref(AssignLibrefType assignLibrefType);

    DataConnectionServiceInterface createDataConnection(CreateDataConnection createDataConnection) throws GeneralServiceExceptionHolder;

    void deassignLibref(DeassignLibrefType deassignLibrefType);

    LibrefServiceInterface useLibref(UseLibref useLibref);
}
