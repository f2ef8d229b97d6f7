/*
 * Stand-in for the vendor platform (com.ralnoro.svcs.workspace.client.types.FlushLogResponse), written from the callers in this program:
 * only the members they use.
 */
package com.ralnoro.svcs.workspace.client.types;

import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;

public class FlushLogResponse {
    private final String logBuffer;

    public FlushLogResponse(String logBuffer) {
        this.logBuffer = logBuffer;
    }

    public String getLogBuffer() throws GeneralServiceExceptionHolder {
        return logBuffer;
    }
}
