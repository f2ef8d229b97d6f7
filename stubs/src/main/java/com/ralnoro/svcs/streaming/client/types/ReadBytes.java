/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.streaming.client.types.ReadBytes), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.streaming.client.types;

import com.ralnoro.svcs.streaming.client.UnsupportedOperationExceptionHolder;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class ReadBytes {
    private int requestedLength;

    public ReadBytes() {
    }

    public void setRequestedLength(int i) throws UnsupportedOperationExceptionHolder, GeneralServiceExceptionHolder {
        this.requestedLength = i;
    }

    public int getRequestedLength() {
        return requestedLength;
    }
}
