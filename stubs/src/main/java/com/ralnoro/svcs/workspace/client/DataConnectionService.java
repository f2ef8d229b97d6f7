/*
 * Stand-in for the vendor platform: a data connection of a stand-in workspace. The SQL stand-in over it
 * (com.ralnoro.svcs.jdbc.ws.WSConnectionImpl) reaches the session's librefs through Librefs.Holder.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.Librefs;

public class DataConnectionService implements DataConnectionServiceInterface, Librefs.Holder {
    private final Librefs librefs;

    public DataConnectionService(Librefs librefs) {
        this.librefs = librefs;
    }

    public Librefs getLibrefs() {
        return librefs;
    }
}
