/*
 * Stand-in for the vendor platform: the language service of a stand-in workspace. It is a plain stand-in for the
 * SAS engine: it runs no SAS code; submit records the code and the log lists what was submitted.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.standin.WorkspaceSession;
import com.ralnoro.svcs.workspace.client.types.FlushLogResponse;
import com.ralnoro.svcs.workspace.client.types.FlushLogType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

public class LanguageService implements LanguageServiceInterface {
    private final WorkspaceSession session;

    public LanguageService(WorkspaceSession session) {
        this.session = session;
    }

    /** Lets this client object go; the session and its log stay with the workspace. */
    public void destroy() {
    }

    public FlushLogResponse flushLog(FlushLogType flushLogType) throws GeneralServiceExceptionHolder {
        return new FlushLogResponse(session.flushLog(flushLogType.getNumCharsRequested().intValue()));
    }

    public void submit(SubmitType submitType) {
        session.submit(submitType.getSourceLine());
    }
}
