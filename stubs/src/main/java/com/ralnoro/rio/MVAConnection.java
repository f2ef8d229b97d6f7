/*
 * Stand-in for the vendor platform: the SAS JDBC connection over an IOM workspace or data service.
 */
package com.ralnoro.rio;

import java.util.Properties;

public class MVAConnection extends DelegatingConnection {

    public MVAConnection(Object workspaceOrDataService, Properties properties) {
        super(null);
        throw new UnsupportedOperationException("stand-in: MVAConnection");
    }
}
