/*
 * Stand-in for the vendor platform: the SAS JDBC connection over a workspace data connection.
 */
package com.ralnoro.svcs.jdbc.ws;

import com.ralnoro.rio.DelegatingConnection;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class WSConnectionImpl extends DelegatingConnection {

    public WSConnectionImpl(DataConnectionServiceInterface dataConnection) throws GeneralServiceExceptionHolder {
        super(null);
        throw new UnsupportedOperationException("stand-in: WSConnectionImpl");
    }
}
