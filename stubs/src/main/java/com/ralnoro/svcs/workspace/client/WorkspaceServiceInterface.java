/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.WorkspaceInfoType;

public interface WorkspaceServiceInterface {

    void destroy();

    DataServiceInterface getDataService(Object value) throws GeneralServiceExceptionHolder;

    FileServiceInterface getFileService();

    WorkspaceInfoType getInfo();

    LanguageServiceInterface getLanguageService(Object value);

    UtilitiesServiceInterface getUtilitiesService();
}
