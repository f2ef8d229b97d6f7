/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.FlushLogResponse), written from the callers in this program:
 * only the members they use. Members marked "stand-in" in their message are not done yet.
 */
package com.ralnoro.svcs.workspace.client.types;

import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class FlushLogResponse {

    public Object getLogBuffer() throws GeneralServiceExceptionHolder {
        throw new UnsupportedOperationException("stand-in: FlushLogResponse.getLogBuffer");
    }
}
