/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.FileServiceInterface), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.SplitName;
import com.ralnoro.svcs.workspace.client.types.SplitNameResponse;

public interface FileServiceInterface {

    FilerefServiceInterface assignFileref(AssignFileref assignFileref);

    ListFilesResponse listFilesInParentPath(FilesInPathType filesInPathType) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder;

    ListFilesResponse listFilesInPath(FilesInPathType filesInPathType) throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder;

    MakeDirectoryResponse makeDirectory(MakeDirectory makeDirectory);

    SplitNameResponse splitName(SplitName splitName);
}
