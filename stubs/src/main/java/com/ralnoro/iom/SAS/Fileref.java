/*
 * Stand-in for the vendor platform: a fileref of a stand-in IOM workspace, a real file of this machine; it also
 * answers the file's information (IFileInfoHelper.narrow).
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.net.util.DateConverter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class Fileref implements IFileref, IFileInfo {
    private final File file;

    public Fileref(File file) {
        this.file = file;
    }

    public IBinaryStream OpenBinaryStream(StreamOpenMode streamOpenMode) throws GenericError {
        try {
            if (streamOpenMode == StreamOpenMode.StreamOpenModeForWriting) {
                return new BinaryStream(null, new FileOutputStream(file));
            }
            return new BinaryStream(new FileInputStream(file), null);
        } catch (IOException e) {
            throw new GenericError(e.getMessage());
        }
    }

    /** A text stream in the session encoding; the line size is not used. */
    public ITextStream OpenTextStream(StreamOpenMode streamOpenMode, int lineSize) {
        try {
            if (streamOpenMode == StreamOpenMode.StreamOpenModeForWriting) {
                return new TextStream(null, new FileOutputStream(file));
            }
            return new TextStream(new FileInputStream(file), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The time the file was last modified, as a CORBA time. */
    public long ModifiedTime() {
        return DateConverter.javaToCorba(file.lastModified());
    }
}
