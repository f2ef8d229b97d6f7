/*
 * Stand-in for the vendor platform: a binary stream of a stand-in workspace fileref; it moves the real bytes of the
 * file. A read gives the bytes asked for, fewer only at the end of the file, and none after it.
 */
package com.ralnoro.svcs.streaming.client;

import com.ralnoro.svcs.streaming.client.types.ReadBytes;
import com.ralnoro.svcs.streaming.client.types.ReadBytesResponse;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryStreamService implements BinaryStreamServiceInterface {
    private final InputStream in;
    private final OutputStream out;

    public BinaryStreamService(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public void destroy() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public ReadBytesResponse readBytes(ReadBytes readBytes) throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        if (in == null) {
            throw new UnsupportedOperationExceptionHolder("The stream is open for writing.");
        }
        try {
            return new ReadBytesResponse(in.readNBytes(readBytes.getRequestedLength()));
        } catch (IOException e) {
            throw new GeneralServiceExceptionHolder(e.getMessage());
        }
    }

    public void writeBytes(byte[] byteArray) throws UnsupportedOperationExceptionHolder {
        if (out == null) {
            throw new UnsupportedOperationExceptionHolder("The stream is open for reading.");
        }
        try {
            out.write(byteArray);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
