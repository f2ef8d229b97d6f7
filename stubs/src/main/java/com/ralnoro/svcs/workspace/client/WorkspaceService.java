/*
 * Stand-in for the vendor platform: a workspace of the stand-in workspace server, one session on this machine.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.WorkspaceSession;
import com.ralnoro.svcs.workspace.client.types.WorkspaceInfoType;

public class WorkspaceService implements WorkspaceServiceInterface {
    private final WorkspaceSession session = new WorkspaceSession();
    private final DataService dataService = new DataService(session);
    private final FileService fileService = new FileService(session);
    private final UtilitiesService utilitiesService = new UtilitiesService();

    public void destroy() {
        session.end();
    }

    public DataServiceInterface getDataService(Object value) throws GeneralServiceExceptionHolder {
        return dataService;
    }

    public FileServiceInterface getFileService() {
        return fileService;
    }

    public WorkspaceInfoType getInfo() {
        return new WorkspaceInfoType(session.getId());
    }

    public LanguageServiceInterface getLanguageService(Object value) {
        return new LanguageService(session);
    }

    public UtilitiesServiceInterface getUtilitiesService() {
        return utilitiesService;
    }

    public String toString() {
        return "WorkspaceService[" + session.getId() + "]";
    }
}
