/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.types.ReadBytesResponse), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.streaming.client.types;

import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class ReadBytesResponse {
    private final byte[] binaryData;

    public ReadBytesResponse(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    public byte[] getBinaryData() throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        return binaryData;
    }
}
