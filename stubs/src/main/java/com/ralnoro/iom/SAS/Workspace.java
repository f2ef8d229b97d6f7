/*
 * Stand-in for the vendor platform: a workspace of the stand-in workspace server as the IOM object of a connection
 * (com.ralnoro.services.connection.ConnectionImpl), one session on this machine (com.ralnoro.standin.WorkspaceSession).
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.standin.Librefs;
import com.ralnoro.standin.WorkspaceSession;
import org.omg.CORBA.portable.ObjectImpl;

public class Workspace extends ObjectImpl implements IWorkspace, Librefs.Holder {
    private final WorkspaceSession session = new WorkspaceSession();
    private final DataService dataService = new DataService(session);
    private final FileService fileService = new FileService(session);
    private final LanguageService languageService = new LanguageService(session);

    public String[] _ids() {
        return new String[] {"IDL:com/ralnoro/iom/SAS/IWorkspace:1.0"};
    }

    public Librefs getLibrefs() {
        return session.getLibrefs();
    }

    /** Ends the workspace session. */
    public void close() {
        session.end();
    }

    public IDataService DataService() {
        return dataService;
    }

    public IFileService FileService() {
        return fileService;
    }

    public ILanguageService LanguageService() {
        return languageService;
    }

    public String UniqueIdentifier() {
        return session.getId();
    }

    // a local object: no CORBA delegate answers these
    public String toString() {
        return "Workspace[" + session.getId() + "]";
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }

    public boolean equals(Object other) {
        return this == other;
    }
}
