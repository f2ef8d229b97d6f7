/*
 * Stand-in for the vendor platform: a fileref of a stand-in workspace, a real file of this machine.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.streaming.client.BinaryStreamService;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.types.FileInfoType;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FilerefService implements FilerefServiceInterface {
    private final File file;

    public FilerefService(File file) {
        this.file = file;
    }

    public FileInfoType getFileInfo() throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        if (!file.isFile()) {
            throw new GeneralServiceExceptionHolder("Physical file does not exist, " + file + ".");
        }
        Calendar modified = Calendar.getInstance();
        modified.setTimeInMillis(file.lastModified());
        return new FileInfoType(modified, file.length());
    }

    public BinaryStreamServiceInterface openBinaryStream(StreamOpenModeType streamOpenModeType)
            throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        try {
            if (streamOpenModeType == StreamOpenModeType.WRITE) {
                return new BinaryStreamService(null, new FileOutputStream(file));
            }
            return new BinaryStreamService(new FileInputStream(file), null);
        } catch (IOException e) {
            throw new GeneralServiceExceptionHolder(e.getMessage());
        }
    }
}
