/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.types.ReadBytesResponse), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.streaming.client.types;

import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class ReadBytesResponse {

    public byte[] getBinaryData() throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        throw new UnsupportedOperationException("stand-in: ReadBytesResponse.getBinaryData");
    }
}
