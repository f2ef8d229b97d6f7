/*
 * Stand-in for the vendor platform: the SAS JDBC connection over an IOM workspace or data service. Its SQL runs on the
 * stand-in engine (com.ralnoro.standin.SasSql) over the librefs of the workspace session.
 */
package com.ralnoro.rio;

import com.ralnoro.standin.Librefs;
import com.ralnoro.standin.SasSql;
import java.sql.SQLException;
import java.util.Properties;

public class MVAConnection extends DelegatingConnection {

    public MVAConnection(Object workspaceOrDataService, Properties properties) {
        super(open((Librefs.Holder) workspaceOrDataService));
    }

    private static java.sql.Connection open(Librefs.Holder session) {
        try {
            return SasSql.open(session.getLibrefs());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open the SQL engine of the workspace session", e);
        }
    }
}
