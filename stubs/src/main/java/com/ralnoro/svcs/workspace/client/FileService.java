/*
 * Stand-in for the vendor platform: the file service of a stand-in workspace; it lists, makes and opens real files
 * and folders of this machine (server paths, see com.ralnoro.standin.ServerContent).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.ServerContent;
import com.ralnoro.standin.WorkspaceSession;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.MakeDirectory;
import com.ralnoro.svcs.workspace.client.types.MakeDirectoryResponse;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.svcs.workspace.client.types.SplitName;
import com.ralnoro.svcs.workspace.client.types.SplitNameResponse;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class FileService implements FileServiceInterface {
    private final WorkspaceSession session;

    public FileService(WorkspaceSession session) {
        this.session = session;
    }

    public FilerefServiceInterface assignFileref(AssignFileref assignFileref) {
        return new FilerefService(ServerContent.resolve(assignFileref.getExternalFile()));
    }

    public ListFilesResponse listFilesInParentPath(FilesInPathType filesInPathType)
            throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder {
        return list(WorkspaceSession.parentName(filesInPathType.getPath()));
    }

    public ListFilesResponse listFilesInPath(FilesInPathType filesInPathType)
            throws GeneralServiceExceptionHolder, IllegalArgumentExceptionHolder {
        return list(filesInPathType.getPath());
    }

    private ListFilesResponse list(String path) throws GeneralServiceExceptionHolder {
        List<SASFile> files = new ArrayList<SASFile>();
        try {
            for (File file : session.listFolder(path)) {
                files.add(new SASFile(file.getName(), file.isDirectory()));
            }
        } catch (IOException e) {
            throw new GeneralServiceExceptionHolder(e.getMessage());
        }
        return new ListFilesResponse(files);
    }

    public MakeDirectoryResponse makeDirectory(MakeDirectory makeDirectory) {
        try {
            File folder = session.makeDirectory(makeDirectory.getParentDirectory(), makeDirectory.getDirectoryName());
            return new MakeDirectoryResponse(folder.getPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public SplitNameResponse splitName(SplitName splitName) {
        return new SplitNameResponse(WorkspaceSession.shortName(splitName.getPath()));
    }
}
