/*
 * Stand-in for the vendor platform: the SAS JDBC connection over a workspace data connection. Its SQL runs on the
 * stand-in engine (com.ralnoro.standin.SasSql) over the librefs of the workspace session.
 */
package com.ralnoro.svcs.jdbc.ws;

import com.ralnoro.rio.DelegatingConnection;
import com.ralnoro.standin.Librefs;
import com.ralnoro.standin.SasSql;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import java.sql.Connection;
import java.sql.SQLException;

public class WSConnectionImpl extends DelegatingConnection {

    public WSConnectionImpl(DataConnectionServiceInterface dataConnection) throws GeneralServiceExceptionHolder {
        super(open((Librefs.Holder) dataConnection));
    }

    private static Connection open(Librefs.Holder session) throws GeneralServiceExceptionHolder {
        try {
            return SasSql.open(session.getLibrefs());
        } catch (SQLException e) {
            GeneralServiceExceptionHolder failure = new GeneralServiceExceptionHolder(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }
}
