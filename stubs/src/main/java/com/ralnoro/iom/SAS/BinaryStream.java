/*
 * Stand-in for the vendor platform: a binary stream of a stand-in IOM fileref; it moves the real bytes of the file.
 * A read gives the bytes asked for, fewer only at the end of the file, and none after it.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.OctetSeqHolder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class BinaryStream implements IBinaryStream {
    private final InputStream in;
    private final OutputStream out;

    public BinaryStream(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void Close() throws GenericError {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new GenericError(e.getMessage());
        }
    }

    public void Read(int numBytes, OctetSeqHolder bytes) throws GenericError {
        if (in == null) {
            throw new GenericError("The stream is open for writing.");
        }
        try {
            bytes.value = in.readNBytes(numBytes);
        } catch (IOException e) {
            throw new GenericError(e.getMessage());
        }
    }

    public void Write(byte[] bytes) {
        if (out == null) {
            throw new IllegalStateException("The stream is open for reading.");
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
