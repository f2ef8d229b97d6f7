/*
 * Stand-in for the vendor platform: the file service of a stand-in IOM workspace; it lists, makes and opens real
 * files and folders of this machine (server paths, see com.ralnoro.standin.ServerContent).
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SAS.IFileServicePackage.ListFilesMode;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategory;
import com.ralnoro.iom.SAS.IFileServicePackage.TypeCategorySeqHolder;
import com.ralnoro.iom.SASIOMDefs.DateTimeSeqHolder;
import com.ralnoro.iom.SASIOMDefs.LongSeqHolder;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.net.util.DateConverter;
import com.ralnoro.standin.ServerContent;
import com.ralnoro.standin.WorkspaceSession;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.omg.CORBA.StringHolder;

public class FileService implements IFileService {
    private final WorkspaceSession session;

    public FileService(WorkspaceSession session) {
        this.session = session;
    }

    /** Assigns a fileref to the file path; an empty requested name gets a name made by the session. */
    public IFileref AssignFileref(String requestedName, String accessMethodOrDevice, String path, String hostOptions,
            StringHolder assignedName) {
        boolean unnamed = requestedName == null || requestedName.isEmpty();
        assignedName.value = unnamed ? session.nextFilerefName() : requestedName.toUpperCase();
        return new Fileref(ServerContent.resolve(path));
    }

    /** Lists the folder path: all fields of every entry, whatever the mask asks. */
    public void ListFiles(String path, ListFilesMode listFilesMode, boolean[] fieldInclusionMask, StringHolder listedPath,
            StringSeqHolder names, StringSeqHolder typeNames, TypeCategorySeqHolder typeCategories, LongSeqHolder sizes,
            DateTimeSeqHolder modTimes, StringSeqHolder engines) {
        File[] files;
        try {
            files = session.listFolder(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        listedPath.value = ServerContent.resolve(path).getPath();
        names.value = new String[files.length];
        typeNames.value = new String[files.length];
        typeCategories.value = new TypeCategory[files.length];
        sizes.value = new int[files.length];
        modTimes.value = new long[files.length];
        engines.value = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            boolean directory = files[i].isDirectory();
            names.value[i] = files[i].getName();
            typeNames.value[i] = directory ? "Directory" : "File";
            typeCategories.value[i] = directory ? TypeCategory.TypeCategoryDirectory : TypeCategory.TypeCategoryFile;
            sizes.value[i] = (int) Math.min(files[i].length(), Integer.MAX_VALUE);
            modTimes.value[i] = DateConverter.javaToCorba(files[i].lastModified());
            engines.value[i] = "";
        }
    }

    public void MakeDirectory(String parent, String name) {
        try {
            session.makeDirectory(parent, name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void SplitName(String path, StringHolder shortName, StringHolder parentName) {
        shortName.value = WorkspaceSession.shortName(path);
        parentName.value = WorkspaceSession.parentName(path);
    }
}
